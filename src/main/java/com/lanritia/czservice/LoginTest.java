/*
 * Holds three fixed strings in public, mutable static fields.
 */
package com.lanritia.czservice;

public class LoginTest {
	public static String username = "test";
	public static String mima = "123456";
	public static String token = "aaaaaaaaaaaaaa";
}
