/*
 * Login form that runs two requests in a row. The button's thread posts phone and password to the
 * login endpoint, and when the answer's "code" equals the string "200" the handler starts a second
 * thread that fetches user info for the same phone, tagged with arg1 USER_INFO. The handler tells
 * the two answers apart by arg1 alone. The tagged answer's "data" object is saved into the private
 * "user" preferences by loginSuccess, which then finishes the host activity. The username and
 * password fields are set on click and read by both threads and by loginSuccess.
 */
package com.lanritia.czservice.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.forgetpassword.ForGetActivity;
import com.lanritia.czservice.myview.ClearEditText;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.pay.IsRef;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;
import com.lanritia.czservice.util.PasswordUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    private ProgressWheel progressWheel;
    private ClearEditText edit_username, mima_login;
    private Button login_button;
    private String username;
    private String password;
    /** Marks the user info answer, which follows a successful login. */
    private static final int USER_INFO = 1;

    /**
     * Bound to the looper of the thread that constructs the fragment; the method touches views and
     * shows toasts, so that thread must be the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Answers that arrive after the fragment is detached are ignored, since the toasts and
            // preferences below need the activity.
            if (getActivity() == null) {
                return;
            }
            String result = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + result);
            try {
                // 将返回值转换成json对象
                JSONObject jsonObject = new JSONObject(result);
                // A new Message has arg1 0, so the login answer takes the code path below; only
                // the follow-up info request sets arg1 to 1.
                if (msg.arg1 == USER_INFO) {
                    loginSuccess(jsonObject.getJSONObject("data"));
                    ToastUtil.TextToast(getActivity(), "登陆成功", Toast.LENGTH_SHORT);
                    return;
                }
                // get returns the raw JSON value, so the check passes only when "code" is the JSON
                // string "200"; a numeric 200 is parsed as an Integer, which is not equal to the
                // string.
                Object code = jsonObject.get("code");
                if (code.equals("200")) {
                    // The URL is resolved here on the handler's thread, where the fragment is
                    // attached, and captured as a final local for the worker.
                    final String url = getString(R.string.url);
                    new Thread(){
                        public void run(){
                            JSONObject obj=new JSONObject();
                            try {
                                obj.put("phone",username);
                                String res = HttpUtil.doPost(url+"user/userInfo.php", obj);
                                Message info = new Message();
                                info.arg1 = USER_INFO;
                                Bundle data = new Bundle();
                                data.putString("value", res);
                                info.setData(data);
                                handler.sendMessage(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                } else {
                    // On success the wheel stays visible until loginSuccess hides it.
                    progressWheel.setVisibility(View.GONE);
                    ToastUtil.TextToast(getActivity(), "请检查您的用户名和密码", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                progressWheel.setVisibility(View.GONE);
                ToastUtil.TextToast(getActivity(), "登录失败", Toast.LENGTH_SHORT);
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        init(view);
        return view;
    }

    private void init(View view) {
        edit_username = (ClearEditText) view.findViewById(R.id.edit_username);
        mima_login = (ClearEditText) view.findViewById(R.id.mima_login);
        login_button = (Button) view.findViewById(R.id.login_button);
        view.findViewById(R.id.forgetpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), ForGetActivity.class);
                startActivity(intent);
                OpenAnim.right_left_open(getActivity());
            }
        });
        mima_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(16)
            @Override
            public void afterTextChanged(Editable s) {
                // Only the password length gates the button: "abc123" (6 characters) enables it
                // and "abc12" disables it; the username is not checked here.
                if (s.length() >= 6) {
                    login_button.setEnabled(true);
                    // View.setBackground exists from API 16, which the TargetApi annotation on
                    // this method reflects.
                    login_button.setBackground(getResources().getDrawable(R.drawable.login_bigbutton_ch));
                } else {
                    login_button.setEnabled(false);
                    login_button.setBackground(getResources().getDrawable(R.drawable.login_bigbutton));
                }
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so "  abc123 " is sent as "abc123", and a field holding
                // only spaces counts as empty below.
                username = edit_username.getText().toString().trim();
                password = mima_login.getText().toString().trim();
                // The wheel is shown before validation and hidden again at once when a field is
                // empty.
                progressWheel.setVisibility(View.VISIBLE);
                if (password.equals(null) || password.equals("") || username.equals(null) || username.equals("")) {
                    progressWheel.setVisibility(View.GONE);
                    ToastUtil.TextToast(getActivity(), "请输入正确的用户名和密码", Toast.LENGTH_SHORT);
                } else {
                    final String url = getString(R.string.url);
                    new Thread() {
                        public void run() {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("phone", username);
                                obj.put("password", password);
                                String result = HttpUtil.doPost(url + "user/login.php", obj);
                                Message msg=new Message();
                                Bundle data = new Bundle();
                                data.putString("value",result);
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

    /**
     * Copies the user record into the "user" preferences. Each getString throws JSONException on a
     * missing key, which the handler's catch turns into the failure toast. The stored password is
     * PasswordUtil.hash of the server's phone and the password typed here.
     */
    private void loginSuccess(JSONObject obj) throws JSONException {
        String user_name=(String) obj.get("user_name");
        String address=obj.getString("address");
        String access_token=obj.getString("access_token");
        String id = obj.getString("id");
        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("wallet",obj.getString("wallet"));
        editor.putString("user_name",user_name);
        editor.putString("icon",obj.getString("icon"));
        editor.putString("password",PasswordUtil.hash(obj.getString("phone"),password));
        editor.putString("address",address);
        editor.putString("phone",obj.getString("phone"));
        editor.putString("access_token",access_token);
        editor.putString("id",id);
        // commit writes synchronously, so the values are saved before the activity finishes and
        // the next screen reads them.
        editor.commit();
        // IsRef.IsRef is a static flag; when it is set, the home screen's ref is called through
        // the static HomeActivity.homeActivity before this activity finishes.
        if (IsRef.IsRef){
            HomeActivity.homeActivity.ref();
            getActivity().finish();
            progressWheel.setVisibility(View.GONE);
        }else{
            getActivity().finish();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the field focus and asks the input method to show the keyboard; the focusable flags
     * are set first because requestFocus has no effect on a view that cannot take focus.
     */
    private void getJiaoDian(ClearEditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
