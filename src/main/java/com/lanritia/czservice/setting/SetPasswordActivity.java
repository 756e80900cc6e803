package com.lanritia.czservice.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ClearEditText;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;
import com.lanritia.czservice.util.PasswordUtil;

import org.json.JSONException;
import org.json.JSONObject;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 功能：修改密码。The old password must match the one saved at login, and the new one typed twice.
 */
public class SetPasswordActivity extends SwipeBackActivity {
    private ClearEditText old_password, new_password1, new_password2;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        old_password = (ClearEditText) findViewById(R.id.old_password);
        new_password1 = (ClearEditText) findViewById(R.id.new_password1);
        new_password2 = (ClearEditText) findViewById(R.id.new_password2);
        findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.set_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                password = new_password1.getText().toString().trim();
                if (!PasswordUtil.hash(preferences.getString("phone", ""), old_password.getText().toString().trim()).equals(preferences.getString("password", ""))) {
                    ToastUtil.TextToast(SetPasswordActivity.this, "原密码错误", Toast.LENGTH_SHORT);
                } else if (!password.equals(new_password2.getText().toString().trim())) {
                    ToastUtil.TextToast(SetPasswordActivity.this, "您两次输入的密码不一致！", Toast.LENGTH_SHORT);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("phone", preferences.getString("phone", ""));
                                object.put("new_password", password);
                                String result = HttpUtil.doPost(getString(R.string.url) + "user/forgetPassword.php", object);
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
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (new JSONObject(msg.getData().getString("value")).get("code").equals("200")) {
                    SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                    preferences.edit().putString("password", PasswordUtil.hash(preferences.getString("phone", ""), password)).commit();
                    ToastUtil.TextToast(SetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtil.TextToast(SetPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void finish() {
        super.finish();
        OpenAnim.left_right_finish(this);
    }
}
