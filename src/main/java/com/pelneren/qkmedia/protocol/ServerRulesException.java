/*
 * Checked exception that carries only a detail message.
 */
package com.pelneren.qkmedia.protocol;

public class ServerRulesException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public ServerRulesException(String msg)
	{
		super(msg);
	}
	

}
