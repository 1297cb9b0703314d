/*
 * Numeric result codes: SUCCESS is 0, the other values are failure kinds, and 8 and 9 are not
 * defined.
 */
package com.pelneren.xunwei.protocol;

public class ServerErrorCode {
	public static final int SUCCESS = 0;
	public static final int UNKNOWN = 1;
	public static final int METHODNOTEXIST = 2;
	public static final int PARAMERROR = 3;
	public static final int DBERROR = 4;
	public static final int IOERROR = 5;
	public static final int SERVERERROR = 6;
	public static final int OFTEN = 7;
	public static final int BIND_OTHER = 10;
	public static final int VCODE_ERROR = 11;
	public static final int TEXT_ILLEGAL = 12;
}
