/*
 * A plain carrier for a message code, two integer arguments and an arbitrary object payload.
 */
package com.pelneren.qkmedia.data;

public class ObserverData {
	
	
	public int what;
	public int arg1;
	public int arg2;
	public Object data;

}
