/*
 * Three verification-code kinds, with ordinals 0 to 2 in declaration order.
 */
package com.pelneren.xunwei.protocol;

public enum VCodeType {
	notuse,sms,phone;
}
