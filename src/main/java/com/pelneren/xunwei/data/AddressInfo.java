/*
 * Holds a code and a name as public strings; the empty constructor leaves both null.
 */
package com.pelneren.xunwei.data;

public class AddressInfo {
	public String code;
	public String name;
	
	public AddressInfo(){
		
	}
}
