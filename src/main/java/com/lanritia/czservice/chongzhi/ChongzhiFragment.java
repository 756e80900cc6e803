package com.lanritia.czservice.chongzhi;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;

import net.lbh.pay.OnPayListener;
import net.lbh.pay.PayAgent;
import net.lbh.pay.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：钱包充值。Pays the amount by Alipay; once paid the server adds it to the wallet.
 */
public class ChongzhiFragment extends Fragment {
    private EditText money;
    private String amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chongzhi_fragment, container, false);
        money = (EditText) view.findViewById(R.id.money);
        view.findViewById(R.id.chongzhi_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = money.getText().toString().trim();
                double value;
                try {
                    value = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value <= 0) {
                    ToastUtil.TextToast(getActivity(), "请输入充值金额", Toast.LENGTH_SHORT);
                } else {
                    pay();
                }
            }
        });
        return view;
    }

    private void pay() {
        PayInfo payInfo = new PayInfo();
        payInfo.setSubject("钱包充值");
        payInfo.setPrice(amount);
        payInfo.setNotifyUrl("http://pay.example/app/alipay/notify_url.php");
        payInfo.setBody("钱包充值" + amount + "元");
        payInfo.setOrderNo("CZ" + System.currentTimeMillis());
        PayAgent.getInstance().onPay(PayAgent.PayType.ALIPAY, getActivity(), payInfo, new OnPayListener() {
            @Override
            public void onStartPay() {
            }

            @Override
            public void onPaySuccess() {
                new Thread() {
                    @Override
                    public void run() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("phone", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", ""));
                            object.put("money", amount);
                            String result = HttpUtil.doPost(getString(R.string.url) + "user/chongzhi.php", object);
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("value", result);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onPayFail(String code, String msg) {
                ToastUtil.TextToast(getActivity(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject json = new JSONObject(msg.getData().getString("value"));
                if (json.get("code").equals("200")) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                    editor.putString("wallet", json.getJSONObject("data").getString("wallet"));
                    editor.commit();
                    ToastUtil.TextToast(getActivity(), "充值成功", Toast.LENGTH_SHORT);
                    getActivity().finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtil.TextToast(getActivity(), "充值失败", Toast.LENGTH_SHORT);
        }
    };
}
