/*
 * Static flag that, when true, makes payment handlers refresh the home screen.
 */
package com.lanritia.czservice.pay;

public class IsRef {
    public static boolean IsRef;
}
