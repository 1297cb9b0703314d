/*
 * Names the two values of the host-dependency flag.
 */
package com.pelneren.qkad.loc;

final class Depend {
	public static final boolean NEED_DEPEND_HOST = true;
	public static final boolean NOT_DEPEND_HOST = false;
}
