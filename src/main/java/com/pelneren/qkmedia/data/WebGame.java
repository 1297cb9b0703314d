/*
 * Holds one web game entry and stores it in table_game with the id as key, and it can be passed
 * between components as a Parcelable. The field annotations take their column names from the
 * WEBGAME_* constants declared further down. The parcel constructor restores the fields through
 * the setters in exactly the order writeToParcel writes them: an int id, five strings, then an int
 * sort number.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@SuppressWarnings("serial")
@DBTable(name = "table_game")
public class WebGame implements Parcelable, Cloneable {

	@DBField(name = WEBGAME_ID, id = true)
	public int webgame_id;

	@DBField(name = WEBGAME_REMARK)
	public String webgame_remark;

	@DBField(name = WEBGAME_LAST_TIME)
	public String webgame_last_time;

	@DBField(name = WEBGAME_URL)
	public String webgame_url;

	@DBField(name = WEBGAME_LINKS)
	public String webgame_links;

	@DBField(name = WEBGAME_NAME)
	public String webgame_name;

	@DBField(name = WEBGAME_SORT_NO)
	public int webgame_sort_no;

	public WebGame() {

	}

	// --------------------Parcelable------------------//

	public WebGame(Parcel p) {
		// The order is id, last_time, links, name, remark, url, sort_no, which differs from the
		// field declaration order; it is tied only to writeToParcel.
		this.setWebgame_id(p.readInt());
		this.setWebgame_last_time(p.readString());
		this.setWebgame_links(p.readString());
		this.setWebgame_name(p.readString());
		this.setWebgame_remark(p.readString());
		this.setWebgame_url(p.readString());
		this.setWebgame_sort_no(p.readInt());

	}

	public static final Parcelable.Creator<WebGame> CREATOR = new Parcelable.Creator<WebGame>() {
		public WebGame createFromParcel(Parcel in) {
			return new WebGame(in);
		}

		public WebGame[] newArray(int size) {
			return new WebGame[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	// --------------------Parcelable------------------//

	public static final String WEBGAME_ID = "id";

	/**
	 * The annotations above use these constants, so editing one renames the matching table column.
	 */
	public static final String WEBGAME_REMARK = "remark";

	public static final String WEBGAME_LAST_TIME = "last_time";

	public static final String WEBGAME_URL = "url";

	public static final String WEBGAME_LINKS = "links";

	public static final String WEBGAME_NAME = "name";

	public static final String WEBGAME_SORT_NO = "sort_no";

	public int getWebgame_id() {
		return webgame_id;
	}

	public String getWebgame_last_time() {
		return webgame_last_time;
	}

	public String getWebgame_links() {
		return webgame_links;
	}

	public String getWebgame_name() {
		return webgame_name;
	}

	public String getWebgame_remark() {
		return webgame_remark;
	}

	public int getWebgame_sort_no() {
		return webgame_sort_no;
	}

	public String getWebgame_url() {
		return webgame_url;
	}

	public void setWebgame_id(int id) {
		this.webgame_id = id;
	}

	public void setWebgame_last_time(String lastTime) {
		this.webgame_last_time = lastTime;
	}

	public void setWebgame_links(String links) {
		this.webgame_links = links;
	}

	public void setWebgame_name(String name) {
		this.webgame_name = name;
	}

	public void setWebgame_remark(String remark) {
		this.webgame_remark = remark;
	}

	public void setWebgame_sort_no(int sortNo) {
		this.webgame_sort_no = sortNo;
	}

	public void setWebgame_url(String url) {
		this.webgame_url = url;
	}

	/**
	 * The output leaves out remark and sort_no, and %s prints the int id through its Integer form.
	 */
	@Override
	public String toString() {

		return String.format(
				"WEBGAME{ id:%s title:%s link:%s url:%s last_time:%s }",
				webgame_id, webgame_name, webgame_links, webgame_url,
				webgame_last_time);
	}

	// Same order as read by WebGame(Parcel)
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(webgame_id);
		out.writeString(webgame_last_time);
		out.writeString(webgame_links);
		out.writeString(webgame_name);
		out.writeString(webgame_remark);
		out.writeString(webgame_url);
		// Any new field has to go at the same position on both sides, after sort_no, so the
		// existing fields stay aligned.
		out.writeInt(webgame_sort_no);

	}

}
