/*
 * Stand-in for the payment library's callback (billing is not rebuilt here).
 */
package net.lbh.pay;

import org.json.JSONException;

public interface OnPayListener {
    void onStartPay();

    void onPaySuccess() throws JSONException;

    void onPayFail(String code, String msg);
}
