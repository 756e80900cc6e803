/*
 * Holds one order number in a public static field shared app-wide.
 */
package com.lanritia.czservice;

public class WxOrdernumModel {
	
	/** 订单编号 */
	public static String order_num;
}
