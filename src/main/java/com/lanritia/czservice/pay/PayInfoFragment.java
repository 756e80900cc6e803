/*
 * Shows an order's number, name and price plus the user's wallet, and starts payment through
 * WeChat or Alipay. With flag "order" the details come from the fragment arguments. With flag "v"
 * a background thread posts service and user ids to order/xorder.php, and handler1 fills the same
 * fields from the reply. The pay button waits until price is set. It then either hands a PayInfo
 * to PayAgent for Alipay, or runs a background WeChat unified-order request whose decoded reply
 * handler2 turns into a signed PayReq. Background threads only reach the UI through the three
 * handlers, which share progressDialog and the order fields.
 */
package com.lanritia.czservice.pay;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.WxOrdernumModel;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.XMLToMap;

import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import net.lbh.pay.OnPayListener;
import net.lbh.pay.PayAgent;
import net.lbh.pay.PayInfo;
import net.lbh.pay.wxpay.MD5;
import net.lbh.pay.wxpay.MD5Util;
import net.lbh.pay.wxpay.PayUrlGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoFragment extends Fragment{
    private Button pay_button;
    private RelativeLayout wx_pay;
    private RelativeLayout ali_pay;
    CheckBox checkBox_wx;
    CheckBox checkBox_zfb;
    private TextView order_num;
    private TextView order_price;
    private TextView order_sername;
    private TextView user_price;
    private TextView haixu;
    /**
     * These order fields are filled either from the arguments or by handler1, and both payment
     * paths read them; price stays null until one of those sources runs.
     */
    private String order_number;
    private String order_name;
    private String price;
    private String intro;
    private String service_id;

    private String flag = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_info_fragment, container, false);
        service_id = getArguments().getString("service_id");
        flag = getArguments().getString("flag");
        // PayAgent is a singleton initialised with the host activity here, before testPay calls
        // onPay on it.
        PayAgent payAgent = PayAgent.getInstance();
        payAgent.setDebug(true);
        payAgent.initPay(getActivity());

        init(view);
        return view;
    }
    private void init(View view) {
        // The dialog is created before any thread or handler below can show or dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        checkBox_wx = (CheckBox) view.findViewById(R.id.checkbox_wx);
        checkBox_zfb = (CheckBox) view.findViewById(R.id.checkbox_zfb);
        order_num = (TextView) view.findViewById(R.id.order_num);
        order_price = (TextView) view.findViewById(R.id.order_price);
        order_sername = (TextView) view.findViewById(R.id.order_sername);
        user_price = (TextView) view.findViewById(R.id.user_price);
        haixu = (TextView) view.findViewById(R.id.haixu);
        pay_button = (Button) view.findViewById(R.id.pay_button);
        wx_pay = (RelativeLayout) view.findViewById(R.id.wx_pay);
        ali_pay = (RelativeLayout) view.findViewById(R.id.alipay);
        // The row and checkbox listeners keep exactly one method checked, and they call
        // setChecked(true) explicitly so that tapping an already checked box does not clear it.
        wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox_wx.setChecked(true);
                checkBox_zfb.setChecked(false);
            }
        });
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox_wx.setChecked(false);
                checkBox_zfb.setChecked(true);
            }
        });
        checkBox_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox_wx.setChecked(true);
                checkBox_zfb.setChecked(false);
            }
        });
        checkBox_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox_wx.setChecked(false);
                checkBox_zfb.setChecked(true);
            }
        });
        // If the flag is neither "order" nor "v", price is never set and the pay button stays
        // inert.
        if (flag.equals("order")){
            order_number = getArguments().getString("order_num");
            order_name = getArguments().getString("ser_name");
            price = getArguments().getString("order_price");
            intro = getArguments().getString("intro");
            order_num.setText(order_number);
            order_sername.setText(order_name);
            haixu.setText(price);
            order_price.setText(price);
            // The wallet balance is read from the "user" preferences and shows as an empty string
            // if nothing is stored.
            SharedPreferences preferences_xian = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            String wallet = preferences_xian.getString("wallet", "");
            user_price.setText(wallet);
        }else if (flag.equals("v")){

            // Network work runs off the main thread, and the reply goes to handler1, which updates
            // the views on the main thread.
            new Thread() {
                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    try {
                        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                        String user_id = preferences.getString("id", "");
                        object.put("service_id", service_id);
                        object.put("user_id", user_id);
                        String result = null;
                        // getString needs an attached fragment; when detached, result stays null
                        // and handler1 then does nothing with the message.
                        if (isAdded()) {
                            result = HttpUtil.doPost(getString(R.string.url) + "order/xorder.php", object);
                        }
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", result);
                        msg.setData(data);
                        handler1.sendMessage(msg);
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                    }
                }
            }.start();
        }

        pay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping pay before the "v" request has filled price simply does nothing.
                if (price == null) { // 订单还没有加载
                    return;
                }
                // If neither box is checked, the tap is ignored.
                if (checkBox_zfb.isChecked()){
                    pay_alipay();
                }else if (checkBox_wx.isChecked()){
                    progressDialog.setTitle("加载中...");
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            // Converts the yuan price string to whole fen; rounding absorbs binary
                            // error, e.g. "0.29" gives 28.999999999999996, which rounds to 29.
                            long totalFee = Math.round(Double.parseDouble(price) * 100);
                            PayUrlGenerator payUrlGenerator = new PayUrlGenerator();
                            // Builds the unified-order request body posted below from the order
                            // number, name and fee in fen as text.
                            String unifiedOrder = payUrlGenerator.getPackage(getActivity(), order_number, order_name, String.valueOf(totalFee));
                            Log.e("result", unifiedOrder);
                            // The order number is stored in a static field before the request is
                            // sent.
                            WxOrdernumModel.order_num = order_number;
                            String result = HttpUtil.doPost(getString(R.string.wx_unifiedorder), unifiedOrder);
                            Map<String, String> xml = XMLToMap.decodeXml(result);
                            // The whole decoded map is sent in its string form under the
                            // "prepay_id" key; handler2 reads appid, mch_id and prepay_id from it.
                            String prepay_id = xml.toString();
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("prepay_id", prepay_id);
                            msg.setData(data);
                            handler2.sendMessage(msg);
                        }
                    }.start();


                }
            }
        });
    }
    /**
     * Handlers declared as fields are built when the fragment is constructed on the main thread,
     * so they bind to its looper and may touch views.
     */
    Handler handler2 = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null activity means the fragment has been detached, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        String prepay_id = msg.getData().getString("prepay_id");
        try {
        JSONObject json = new JSONObject(prepay_id);
        // The API object is registered with the app id before sendReq is called on it.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("mch_id");
        req.prepayId = json.getString("prepay_id");
        // The nonce is the MD5 digest of a random integer from 0 to 9999.
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp()).toUpperCase();
        req.packageValue = "Sign=WXPay";
        // TreeMap orders the keys as appid, noncestr, package, partnerid, prepayid, timestamp, and
        // the MD5 sign is computed over these lower-case names rather than the PayReq field names.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
            //设置需要加密的值
        parameters.put("appid", req.appId);
        parameters.put("partnerid", req.partnerId);
        parameters.put("noncestr", req.nonceStr);
        parameters.put("package", req.packageValue);
        parameters.put("prepayid", req.prepayId);
        parameters.put("timestamp", req.timeStamp);
        req.sign = MD5Util.createSign("UTF-8", parameters);
        Toast.makeText(getActivity(), "请稍等", Toast.LENGTH_SHORT).show();
        msgApi.sendReq(req);
    } catch (JSONException e) {
        e.printStackTrace();
        progressDialog.dismiss();
    }
        progressDialog.dismiss();
    }
};
    /**
     * Sends the same xorder.php request as the thread started in init for flag "v", and also
     * reports to handler1.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            JSONObject object = new JSONObject();
            try {
                SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                String user_id = preferences.getString("id", "");
                object.put("service_id", service_id);
                object.put("user_id", user_id);
                String result = null;
                if (isAdded()) {
                    result = HttpUtil.doPost(getString(R.string.url) + "order/xorder.php", object);
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", result);
                msg.setData(data);
                handler1.sendMessage(msg);
            } catch (JSONException e) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Parses the order reply on the main thread; only a code value equal to the string "400"
     * counts as the failure case, so a numeric 400 does not match.
     */
    Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            JSONObject data = null;
            // A null value (request skipped while detached) leaves the views and dialog untouched.
            if (val != null) {
                try {
                    data = new JSONObject(val);
                    if (data.get("code").equals("400")) {
                        ToastUtil.TextToast(getActivity(), "网络请求失败，没有数据", Toast.LENGTH_LONG);
                        progressDialog.dismiss();
                        return;
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    return;
                }
            }
            // Reaching here with a non-null value means the first block parsed the reply, so data
            // is not null.
            if (val != null) {
                try {
                    JSONObject jsonObject = data.getJSONObject("data");
                    Log.e("YuyueFragment:", jsonObject.toString());
                    SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

                    // Setting price here is what unlocks the pay button.
                    order_number = jsonObject.getString("order_num");
                    order_name = jsonObject.getString("ser_name");
                    intro = jsonObject.getString("intro");
                    price = jsonObject.getString("order_price");
                    String wallet = preferences.getString("wallet", "");
                    user_price.setText(wallet);
                    order_num.setText(order_number);
                    order_price.setText(price);
                    haixu.setText(jsonObject.getString("order_price"));
                    order_sername.setText(jsonObject.getString("ser_name"));
                    // When the static refresh flag is set, the home screen reloads through its
                    // static instance before the dialog closes.
                    if (IsRef.IsRef){
                        HomeActivity.homeActivity.ref();
                        progressDialog.dismiss();
                    }else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Returns Unix time in seconds, e.g. 1700000000123 ms becomes 1700000000.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
    /**
     * Fills a PayInfo from the current order fields and stores the order number statically, where
     * both result callbacks in testPay read it.
     */
    private void pay_alipay() {
        PayInfo payInfo = new PayInfo();
        payInfo.setSubject(order_name);
        payInfo.setPrice(price);
        payInfo.setNotifyUrl("http://pay.example/app/alipay/notify_url.php");
        payInfo.setBody(intro);
        payInfo.setOrderNo(order_number);

        AliPayNum.order_num = order_number;
        testPay(PayAgent.PayType.ALIPAY, payInfo);
    }
    /**
     * Starts the payment through PayAgent; onStartPay shows the dialog and each callback dismisses
     * it.
     */
    private void testPay(PayAgent.PayType payType, PayInfo payInfo) {
        PayAgent.getInstance().onPay(payType, getActivity(), payInfo, new OnPayListener() {
            @Override
            public void onStartPay() {
                progressDialog.setTitle("加载中...");
                progressDialog.show();
            }
            @Override
            public void onPaySuccess() throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_num", AliPayNum.order_num);
                SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                String user_id = preferences.getString("id", "");
                jsonObject.put("user_id", user_id);
                String result = HttpUtil.doPost(getString(R.string.url) + "order/pay_success.php", jsonObject);

                Log.e("result", result);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onPayFail(String code, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                Log.e(getClass().getName(), "code:" + code + "msg:" + msg);
                Log.e("result", code);
                // Result code "9000" arriving here is treated as paid: the order is reported to
                // pay_success.php on a new thread, and the reply goes to handlerali.
                if (code.equals("9000")){
                    new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("order_num", AliPayNum.order_num);
                            SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                            String user_id = preferences.getString("id", "");
                            jsonObject.put("user_id", user_id);
                            Log.e("result", jsonObject.toString());
                            String result = HttpUtil.doPost(getString(R.string.url) + "order/pay_success.php", jsonObject);

                            Log.e("result", result);
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("value", result);
                            msg.setData(data);
                            handlerali.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                }
                // The dialog is dismissed right after the report thread starts, without waiting
                // for its reply.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Handles the pay_success.php reply: code "400" or unparsable JSON shows a failure toast;
     * anything else closes the payment screen and shows success, refreshing home first when
     * IsRef.IsRef is set.
     */
    Handler handlerali = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            Log.e("result", val);
            if (val != null) {
                try {
                    JSONObject data = new JSONObject(val);
                    if (data.get("code").equals("400")) {
                        ToastUtil.TextToast(getActivity(), "支付失败", Toast.LENGTH_LONG);
                    }else {
                        if (IsRef.IsRef) {
                            HomeActivity.homeActivity.ref();
                            // The screen is closed through the static reference set in
                            // PayInfoActivity.onCreate.
                            PayInfoActivity.payInfoActivity.finish();
                            ToastUtil.TextToast(getActivity(), "支付成功", Toast.LENGTH_LONG);
                        }else {
                            PayInfoActivity.payInfoActivity.finish();
                            ToastUtil.TextToast(getActivity(), "支付成功", Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.TextToast(getActivity(), "支付失败", Toast.LENGTH_LONG);
                }
            }
        }
    };
}
