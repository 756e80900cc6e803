/*
 * Second step of password recovery: sets a new password for the phone number received in the
 * arguments. The submit button is enabled once the confirmation field has 6 or more characters. On
 * tap the two trimmed entries are compared, and if they match resetTask posts the phone and new
 * password to the server on a new thread. The raw response goes to handler on the main thread,
 * which hides the progress wheel and parses "code". "200" shows success and closes the screen;
 * anything else shows failure.
 */
package com.lanritia.czservice.forgetpassword;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ClearEditText;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetNextFragment extends Fragment {

    private ClearEditText password1, password2;
    private Button login;
    private ProgressWheel progressWheel;
    private String phone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgetnextfragment, container, false);
        // phone comes from ForgetNextActivity's Bundle and is the number whose SMS code was
        // checked in the previous step.
        phone = getArguments().getString("phone");
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        init(view);
        return view;
    }

    private void init(View view) {
        password1 = (ClearEditText) view.findViewById(R.id.password1);
        password2 = (ClearEditText) view.findViewById(R.id.password2);
        login = (Button) view.findViewById(R.id.login_button);
        password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Only password2's length controls the button. For example, typing "abcdef" as the
                // confirmation enables it whatever password1 holds; password1 is checked only by
                // the equality test on tap.
                if (s.length() >= 6) {
                    login.setEnabled(true);
                    login.setBackground(getResources().getDrawable(R.drawable.login_bigbutton_ch));
                } else {
                    login.setEnabled(false);
                    login.setBackground(getResources().getDrawable(R.drawable.login_bigbutton));
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel is shown before the comparison and hidden again on a mismatch. On a
                // match it stays up until handler hides it when the response arrives.
                progressWheel.setVisibility(View.VISIBLE);
                // The comparison uses trimmed text, so "secret1 " and "secret1" count as equal,
                // and resetTask sends the trimmed value.
                if (password1.getText().toString().trim().equals(password2.getText().toString().trim()))
                    new Thread(resetTask).start();
                else {
                    progressWheel.setVisibility(View.GONE);
                    ToastUtil.TextToast(getActivity(), "您两次输入的密码不一致！", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Runs on a worker thread and reads password1 at send time. A JSONException is only printed,
     * and in that case no message reaches handler.
     */
    Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phone);
                object.put("new_password", password1.getText().toString().trim());
                String result = HttpUtil.doPost(getString(R.string.url) + "user/forgetPassword.php", object);
                Log.e("result",result);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", result);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created as a field on the main thread, so handleMessage runs there. Once the fragment is
     * detached it returns before touching the wheel or showing toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            progressWheel.setVisibility(View.GONE);
            // Both checks reject only an empty body, which is reported as a failure.
            if (!val.equals("") && !val.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(val);
                    // Only the string "200" counts as success. A numeric code or any other value
                    // takes the failure branch.
                    if (object.get("code").equals("200")) {
                        ToastUtil.TextToast(getActivity(), "成功", Toast.LENGTH_SHORT);
                        getActivity().finish();
                    } else {
                        ToastUtil.TextToast(getActivity(), "失败", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.TextToast(getActivity(), "失败", Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtil.TextToast(getActivity(), "失败", Toast.LENGTH_SHORT);
            }
        }
    };
}
