/*
 * Records playback progress for a video as a row in video_history keyed by video_id: the total
 * duration, the current position and an index. The DBField annotations take their column names
 * from the public constants beside them, so queries can refer to the same names.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "video_history")
public class VideoHistory {

	@DBIgnore
	public static final String COL_VIDEO_ID = "video_id";

	@DBField(name = COL_VIDEO_ID, id = true)
	public long id;

	@DBIgnore
	public static final String COL_VIDEO_DURATION_TIME = "video_duration_time";

	@DBField(name = COL_VIDEO_DURATION_TIME)
	public long mDurationTime;

	@DBIgnore
	public static final String COL_VIDEO_CURRENT_TIME = "video_current_time";

	@DBField(name = COL_VIDEO_CURRENT_TIME)
	public long mCurrentTime;

	@DBIgnore
	public static final String COL_VIDEO_INDEX = "video_index";

	@DBField(name = COL_VIDEO_INDEX)
	public int mIndex;

	public VideoHistory() {

	}
}
