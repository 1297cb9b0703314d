/*
 * Checked exception that carries only a message string.
 */
package com.pelneren.qkmedia.system;

public class ServerRulesException extends Exception {
	private static final long serialVersionUID = 1L;

		public ServerRulesException(String str) {
	     super(str);
	   }
}
