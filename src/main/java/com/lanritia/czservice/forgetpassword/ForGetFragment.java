/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and
 * submits it for checking through SMSSDK. The SDK and an EventHandler are set up before the views
 * are wired. SDK callbacks are forwarded as Messages to handler, which, when a code submission
 * completes, opens ForgetNextActivity with the phone number and closes this screen. Text watchers
 * enable the code button at 11 or more characters and the submit button at 4 or more. The event
 * handler is unregistered in onDestroyView.
 */
package com.lanritia.czservice.forgetpassword;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ClearEditText;
import com.lanritia.czservice.myview.TimeButton;
import com.lanritia.czservice.util.OpenAnim;

public class ForGetFragment extends Fragment {

    private ClearEditText edit_tel, yanzhengma;
    private TimeButton btn_ma;
    private Button reg_button;
    private String phone;
    private EventHandler eh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        // initSMS runs before init, so the SDK is initialised and eh is registered before any
        // button can start a request.
        initSMS();
        init(view);
        return view;
    }


    private void initSMS() {

        /**
         * 主要功能：引用SMSSDK 初始化短信验证功能
         */
        SMSSDK.initSDK(getActivity(), getString(R.string.umengAppkey), getString(R.string.umengSecret));
        // The callback only packs event into arg1, result into arg2 and the payload into obj, then
        // posts them to handler. All UI work therefore happens in handleMessage on the thread that
        // created handler.
        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {

                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh);
    }

    /**
     * A completed event other than code submission, such as the code request itself, falls through
     * with no action. Any non-complete result treats data as a Throwable, prints it and shows a
     * failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码验证成功
                    // phone is set only when the code button is tapped, so it holds the number
                    // from that tap, not the field's current text.
                    if (phone.isEmpty()) {
                        Toast.makeText(getActivity(), "请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ForgetNextActivity.class);
                        // The number that received the code is passed on, so the reset in the next
                        // screen applies to that verified number.
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        OpenAnim.right_left_open(getActivity());
                        // Finishing here means back from the next screen does not return to code
                        // entry.
                        getActivity().finish();

                    }
                }
            } else {
                ((Throwable) data).printStackTrace();
                Toast.makeText(getActivity(), "验证失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }

    };


    private void init(View view) {
        edit_tel = (ClearEditText) view.findViewById(R.id.edit_tel);
        btn_ma = (TimeButton) view.findViewById(R.id.btn_ma);
        edit_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                Log.e("Login", s.toString() + "********" + s.length());
                // With 11 or more characters the TimeButton is styled as active and configured
                // with its texts before and after the countdown, a length of 60 * 1000 = 60000 ms,
                // the current number and the activity. Below 11 it is greyed out and disabled.
                if (s.length() >= 11) {
                    btn_ma.setBackground(getResources().getDrawable(R.drawable.login_bigbutton_ch));
                    btn_ma.setTextColor(getResources().getColor(R.color.white));
                    // This runs on every edit at or above 11 characters, so the number stored in
                    // the button follows the latest text.
                    btn_ma.setTextAfter("秒后获取").setTextBefore("获取验证码").setLenght(60 * 1000).setMobileNo(edit_tel.getText().toString()).setAcivity(getActivity());
                    btn_ma.setEnabled(true);
                } else {
                    btn_ma.setBackground(getResources().getDrawable(R.drawable.login_bigbutton));
                    btn_ma.setTextColor(getResources().getColor(R.color.gray));
                    btn_ma.setEnabled(false);
                }
            }
        });
        yanzhengma = (ClearEditText) view.findViewById(R.id.yanzhengma);
        btn_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = edit_tel.getText().toString();
                // "86" is passed as the country-code argument together with the number as typed.
                // The result arrives later through eh.
                SMSSDK.getVerificationCode("86", phone);
            }
        });
        reg_button = (Button) view.findViewById(R.id.reg_button);
        yanzhengma.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled once the code field holds 4 or more characters and
                // disabled again below that.
                if (s.length() >= 4) {
                    reg_button.setEnabled(true);
                    reg_button.setBackground(getResources().getDrawable(R.drawable.login_bigbutton_ch));
                } else {
                    reg_button.setEnabled(false);
                    reg_button.setBackground(getResources().getDrawable(R.drawable.login_bigbutton));
                }
            }
        });
        // On open, focus moves to the phone field and the soft keyboard is requested.
        getJiaoDian(edit_tel);
        reg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = yanzhengma.getText().toString().trim();
                // Submits the trimmed code together with phone from the last code request. The
                // outcome comes back through eh and handler, not as a return value.
                SMSSDK.submitVerificationCode("86", phone, code);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This pairs with registerEventHandler in initSMS, which runs on every onCreateView, so
        // each registration is removed when its view is destroyed.
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroyView();
    }

    /**
     * Makes edit focusable in touch mode, focuses it, then asks the input method to show the
     * keyboard with no flags.
     */
    private void getJiaoDian(ClearEditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }


}
