/*
 * Contract for objects that write themselves into, and read back from, a LogParcel.
 */
package com.pelneren.log;

public interface LogParcelableI {
	void writeToParcel(LogParcel dest);

	void readFromParcel(LogParcelableI parcelable, LogParcel parcel);
}
