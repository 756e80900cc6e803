/*
 * Stand-in for the payment library's WeChat helpers: the WeChat Pay signature, the upper-case
 * MD5 of the non-empty parameters in key order followed by the merchant key.
 */
package net.lbh.pay.wxpay;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.SortedMap;

public class MD5Util {
    /** The merchant's API key; a placeholder, as no merchant account exists here. */
    static final String API_KEY = "WX_API_KEY_PLACEHOLDER";

    public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : parameters.entrySet()) {
            Object v = e.getValue();
            if (v != null && !"".equals(v) && !"sign".equals(e.getKey()) && !"key".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(v).append('&');
            }
        }
        sb.append("key=").append(API_KEY);
        return MD5.getMessageDigest(sb.toString().getBytes(Charset.forName(characterEncoding))).toUpperCase();
    }
}
