/*
 * Integer result codes from 0 to 10; STATUS_MAX equals their count, one past the largest code.
 */
package com.pelneren.status;

public class StatusCode {
    public static final int SUCCESSFUL = 0; 
    public static final int FAILED = 1;
    public static final int NO_DATA = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int TIME_OUT  = 4;
    public static final int DATA_ERROR  = 5;
    public static final int SERVER_ERROR  = 6;
    public static final int FILE_ERROR  = 7;
    public static final int OUT_OF_MEMORY  = 8;
    public static final int UNAUHORIZED  = 9;
    public static final int NOT_FOUND  = 10;
    
    public static final int STATUS_MAX = 11;
    
    
}
