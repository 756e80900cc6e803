/*
 * Collects a password (typed twice), a user name and an address for the phone number passed in the
 * fragment arguments, then registers the account on a background thread. The second password field
 * enables the confirm button. The click checks the fields and starts networkTask, which posts a
 * JSON body and hands the raw reply to handler in a Message bundle under "value". handler reads
 * the reply's "code" on the thread that created it, shows the server's "message", and closes the
 * host activity on "200". The click listener writes address and username before starting the
 * thread, and the thread then reads them.
 */
package com.lanritia.czservice.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ClearEditText;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NextRegFragment extends Fragment {
    private String phonenum;
    private TextView phone_text;
    private ClearEditText mima_reg_1, mima_reg_2;     //两次密码
    private ClearEditText username_reg;    //用户名
    private ClearEditText address_reg;   //地址
    private Button reg_yes;
    private ProgressWheel progressWheel;
    /**
     * Written by the click listener just before networkTask starts, and read by the worker thread
     * when it builds the request body.
     */
    private String address, username;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_reg_fragment, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        phone_text = (TextView) view.findViewById(R.id.phone_text);
        progressWheel.setVisibility(View.GONE);
        // The arguments must carry "phonenum". The number is only displayed here, and networkTask
        // sends it as "phone".
        phonenum = getArguments().getString("phonenum");
        phone_text.setText(phonenum);
        init(view);
        return view;
    }

    private void init(View view) {
        mima_reg_1 = (ClearEditText) view.findViewById(R.id.mima_reg_1);
        mima_reg_2 = (ClearEditText) view.findViewById(R.id.mima_reg_2);
        username_reg = (ClearEditText) view.findViewById(R.id.username_reg);
        address_reg = (ClearEditText) view.findViewById(R.id.address_reg);
        reg_yes = (Button) view.findViewById(R.id.reg_yes);

        mima_reg_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Only the second password box is measured. Five characters leave the button
                // disabled, and the sixth enables it. Whether the two boxes match is checked only
                // on click.
                if (s.length() >= 6) {
                    reg_yes.setEnabled(true);
                    reg_yes.setBackground(getResources().getDrawable(R.drawable.login_bigbutton_ch));
                } else {
                    reg_yes.setEnabled(false);
                    reg_yes.setBackground(getResources().getDrawable(R.drawable.login_bigbutton));
                }
            }
        });
        reg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only address makes the click return without any message,
                // so no request is sent.
                if (address_reg.getText().toString().trim().equals("") || address_reg.getText().toString().trim().isEmpty()) {
                    return;
                }
                address = address_reg.getText().toString().trim();

                // Emptiness is tested on trimmed text, but the untrimmed user name is stored and
                // sent.
                if (username_reg.getText().toString().isEmpty() || username_reg.getText().toString().trim().equals("")) {
                    return;
                }
                username = username_reg.getText().toString();


                // Both passwords are trimmed before comparing, so "abc123 " and "abc123" count as
                // equal. networkTask sends the trimmed first password.
                if (!mima_reg_1.getText().toString().trim().equals(mima_reg_2.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请检查您两次输入的密码是否一致！", Toast.LENGTH_SHORT).show();
                } else {
                    // Both lines run inside the click callback on the main thread, so the spinner
                    // is visible before handler can process any reply.
                    new Thread(networkTask).start();
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the body from phonenum, the first password, address, username and a fixed icon URL.
     * If put throws JSONException, no message reaches handler.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phonenum);
                object.put("password", mima_reg_1.getText().toString().trim());
                object.put("address", address);
                object.put("user_name", username);
                object.put("icon", "http://icon-host.example/images/icon.jpg");
                // The endpoint is the base in R.string.url followed by "user/register.php".
                String result = HttpUtil.doPost(getString(R.string.url) + "user/register.php", object);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so handleMessage runs on the thread that built the
     * fragment, where the views are touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the fragment has been detached. Returning here avoids
            // toasting or finishing through a null activity.
            if (getActivity() == null) {
                return;
            }
            String str = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + str);
            try {
                JSONObject object = new JSONObject(str);
                // "code" is compared to strings with equals, so it must be a JSON string. A
                // numeric 200 matches neither branch and only hides the spinner below.
                if (object.get("code").equals("400")) {
                    ToastUtil.TextToast(getActivity(), object.getString("message"), Toast.LENGTH_LONG);
                    progressWheel.setVisibility(View.GONE);
                    return;
                } else if (object.get("code").equals("200")) {
                    ToastUtil.TextToast(getActivity(), object.getString("message"), Toast.LENGTH_LONG);
                    progressWheel.setVisibility(View.GONE);
                    getActivity().finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.TextToast(getActivity(), "注册失败", Toast.LENGTH_LONG);
            }
            // Reached for "200" and for any code other than "400", so the spinner is hidden in
            // every case except the early return.
            progressWheel.setVisibility(View.GONE);

        }
    };
}
