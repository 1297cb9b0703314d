/*
 * Maps rows of accepted_task, each holding an id primary key and a long time.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "accepted_task")
public class AcceptedSTask {

	public static final String COL_NAME_ID = "id";
	
	public static final String COL_NAME_TIME = "time";

	@DBField(name = COL_NAME_ID, id = true)
	public long id;

	@DBField(name = COL_NAME_TIME)
	public long time;

}
