/*
 * Stand-in for the payment library's WeChat helpers: the signed XML body of a WeChat Pay
 * unified order.
 */
package net.lbh.pay.wxpay;

import android.content.Context;

import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class PayUrlGenerator {
    /** Placeholders: no WeChat merchant account exists here. */
    static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    static final String MCH_ID = "WX_MCH_ID_PLACEHOLDER";

    public String getPackage(Context context, String orderNo, String body, String totalFee) {
        SortedMap<Object, Object> p = new TreeMap<Object, Object>();
        p.put("appid", APP_ID);
        p.put("body", body);
        p.put("mch_id", MCH_ID);
        p.put("nonce_str", MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes()));
        p.put("notify_url", "http://pay.example/app/wxpay/notify_url.php");
        p.put("out_trade_no", orderNo);
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("total_fee", totalFee);
        p.put("trade_type", "APP");
        p.put("sign", MD5Util.createSign("UTF-8", p));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<Object, Object> e : p.entrySet()) {
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
                    .append(e.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }
}
