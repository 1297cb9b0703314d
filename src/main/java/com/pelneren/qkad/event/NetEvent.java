/*
 * Holds one int code in a public mutable field; two constants name codes 1 and 2, though the
 * constructor accepts any int.
 */
package com.pelneren.qkad.event;

public class NetEvent {
	public static final int NET_DISCONNETED=1;
	public static final int NET_CONNECTED=2;
	
	public int event;
	
	public NetEvent(int event){
		this.event=event;
	}
}
