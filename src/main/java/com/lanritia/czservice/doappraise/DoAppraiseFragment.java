/*
 * Collects review text for one order and posts it to the server. The view reads the order id,
 * service id and service name from its arguments. The submit button rejects blank input; otherwise
 * a worker thread builds a JSON body from the stored user id and the trimmed text, posts it, and
 * hands the raw response string to handler1 on the main thread. handler1 parses the response code
 * and shows a result toast. On "200" it also closes the host activity and asks HomeActivity to
 * refresh.
 */
package com.lanritia.czservice.doappraise;

import android.app.Fragment;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DoAppraiseFragment extends Fragment {

    private EditText content;
    private TextView title;
    private String order_id, service_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_appraise, container, false);
        title = (TextView) view.findViewById(R.id.order_name);
        // The keys read here are the same ones DoAppraiseActivity.setDefaultFragment writes into
        // the Bundle.
        Bundle bundle = this.getArguments();
        order_id = bundle.getString("order_id");
        service_id = bundle.getString("service_id");
        title.setText(bundle.getString("ser_name"));
        content = (EditText) view.findViewById(R.id.context);
        view.findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tests check the trimmed text for emptiness. Whitespace-only input such as "
                // " trims to "", so it shows a toast and sends no request.
                if (content.getText().toString().trim().equals("") || content.getText().toString().trim().isEmpty()) {
                    ToastUtil.TextToast(getActivity(), "请输入评论", Toast.LENGTH_SHORT);
                } else {
                    // The network call runs off the main thread. Each valid tap starts a new
                    // Thread, so every tap sends its own post.
                    new Thread() {
                        @Override
                        public void run() {
                            SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                            // The user id comes from the "user" preferences file. If no "id" was
                            // stored, an empty string is sent.
                            String user_id = preferences.getString("id", "");
                            JSONObject object = new JSONObject();
                            try {
                                object.put("user_id", user_id);
                                object.put("services_id", service_id);
                                object.put("order_id", order_id);
                                // The text is read from the EditText when the thread runs, so it
                                // reflects the field's contents at send time.
                                object.put("content", content.getText().toString().trim());
                                Log.e("test__",object.toString());
                                String result = HttpUtil.doPost(getString(R.string.url) + "service/service_appraise_write.php", object);
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("value", result);
                                msg.setData(data);
                                // handler1 is created along with the fragment on the main thread,
                                // so its handleMessage runs there and can show toasts.
                                handler1.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });
        return view;
    }

    /**
     * Returns early once the fragment is detached (getActivity() is null) and does nothing for a
     * null body. Otherwise it branches on the JSON "code" value.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            if (val != null) {
                try {
                    JSONObject data = new JSONObject(val);
                    // equals("400") matches only the string "400". A numeric 400 in the JSON
                    // parses as an Integer and matches neither branch, so no toast appears.
                    if (data.get("code").equals("400")) {
                        ToastUtil.TextToast(getActivity(), "评价失败", Toast.LENGTH_LONG);
                    } else if (data.get("code").equals("200")) {
                        ToastUtil.TextToast(getActivity(), "评价成功", Toast.LENGTH_LONG);
                        // finish() only schedules the close, so the refresh call on HomeActivity's
                        // static homeActivity field still runs within this same message.
                        getActivity().finish();
                        HomeActivity.homeActivity.ref();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that has no "code" key, throws here and is
                    // reported as a failure.
                    ToastUtil.TextToast(getActivity(), "评价失败", Toast.LENGTH_LONG);
                }
            }
        }
    };
}
