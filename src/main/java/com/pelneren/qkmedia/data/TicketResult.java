/*
 * Holds the return code and its description that the ticket result classes here inherit.
 */
package com.pelneren.qkmedia.data;

public class TicketResult {
	public String retcode;
	public String retdesc;
}
