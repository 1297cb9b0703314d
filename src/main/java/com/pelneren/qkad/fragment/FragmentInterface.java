/*
 * Declares how a host reads a page's data count and switches its delete mode on or off.
 */
package com.pelneren.qkad.fragment;

public interface FragmentInterface {
	public int getDataCount();
	
	public void setDeleteEnable(boolean isEnable);
}
