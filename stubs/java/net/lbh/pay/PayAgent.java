/*
 * Stand-in for the payment library (Alipay; billing is not rebuilt here). No payment is made:
 * every payment answers unpaid through onPayFail, on the main thread, unless a test has called
 * setPaid(true), which nothing in the app calls.
 */
package net.lbh.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

public class PayAgent {
    public enum PayType {
        ALIPAY
    }

    private static final PayAgent instance = new PayAgent();
    private boolean debug;
    private boolean paid;

    public static PayAgent getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void initPay(Context context) {
    }

    /** For tests only: whether the payments that follow succeed. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void onPay(PayType payType, Activity activity, final PayInfo payInfo, final OnPayListener listener) {
        listener.onStartPay();
        final boolean success = paid;
        if (debug) {
            Log.i("PayAgent", payType + " " + payInfo.orderNo + " " + payInfo.subject + " " + payInfo.price
                    + (success ? " paid" : " unpaid"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    listener.onPayFail("6001", "支付未完成");
                    return;
                }
                try {
                    listener.onPaySuccess();
                } catch (JSONException e) {
                    listener.onPayFail("4000", e.getMessage());
                }
            }
        });
    }
}
