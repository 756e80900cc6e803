/*
 * Stand-in for the WeChat SDK (the WeChat app can't be had here): requests go to the log and
 * nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i("WXAPI", "sendReq appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId="
                        + req.prepayId + " sign=" + req.sign + ": no WeChat app, nothing paid");
                return false;
            }
        };
    }
}
