/*
 * Maps rows of accepting_task: an id key and an int status column whose field carries dbVersion=2.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "accepting_task")
public class AcceptingSTask {
	public static final String COL_NAME_ID = "id";

	public static final String COL_NAME_STATUE = "status";

	@DBField(name = COL_NAME_ID, id = true)
	public long id;

	@DBField(name = COL_NAME_STATUE,dbVersion=2)
	public int appStatus;
}
