/*
 * Lets a record write its fields to, and read them from, a LogParcel.
 */
package com.pelneren.qkad.base.log;

public interface LogParcelableI {
	public void readFromParcel (LogParcelableI instance, LogParcel parcel);
	public void writeToParcel (LogParcel parcel);
}
