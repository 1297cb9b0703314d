/*
 * Holds a single device id string and has no behaviour.
 */
package com.pelneren.qkad.data;

public class MacData {
	public String deviceid;
	
}
