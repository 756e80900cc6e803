/*
 * Holds one order number in a static field shared across the Alipay flow.
 */
package com.lanritia.czservice.pay;

//阿里支付完成后获取订单号
public class AliPayNum {
    public static String order_num;
}
