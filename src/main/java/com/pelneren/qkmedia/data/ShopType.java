/*
 * Lists the two merchant kinds this code names, o2o and dianping.
 */
package com.pelneren.qkmedia.data;

/**
 * 
 * 商家类型
 * 
 */
public enum ShopType 
{ 
	o2o,
	dianping; // 点评类型
}
