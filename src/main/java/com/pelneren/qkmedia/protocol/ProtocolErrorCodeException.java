/*
 * Checked exception carrying only a numeric error code, held in a package-visible field.
 */
package com.pelneren.qkmedia.protocol;

public class ProtocolErrorCodeException extends Exception{
	int error;
	
	private static final long serialVersionUID = 1L;

	public ProtocolErrorCodeException(int error) {
		super();
		this.error = error;
	}
	
}
