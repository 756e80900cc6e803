/*
 * Books one service for the logged-in user and shows the resulting order. onCreate starts a worker
 * thread that posts the service and user ids to the order endpoint and passes the raw reply text
 * to the main-thread handler in a Message bundle under "value". The handler parses that reply,
 * fills the order number, service name and price views on success, and shows the same failure
 * toast for a non-"200" code or unparsable text.
 */
package com.lanritia.czservice.yuyue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.pay.IsRef;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;

import org.json.JSONException;
import org.json.JSONObject;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 功能：预约服务。Books the "service_id" extra as an unpaid order and shows it; it is paid later
 * from the orders tab.
 */
public class YuyueActivity extends SwipeBackActivity {
    private String service_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuyue_activity);
        // Read before the worker thread starts, because the thread reads this field.
        service_id = getIntent().getStringExtra("service_id");
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request runs off the main thread, so its reply can only reach the views through the
        // handler below.
        new Thread() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("service_id", service_id);
                    // Without a stored login the user id is sent as an empty string, and the
                    // server's code decides the outcome.
                    object.put("user_id", getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", ""));
                    String result = HttpUtil.doPost(getString(R.string.url) + "order/xorder.php", object);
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

    /**
     * Created with the no-argument constructor during construction on the main thread, so
     * handleMessage runs on the main looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // An empty or non-JSON reply makes the JSONObject constructor throw JSONException,
                // which lands in the catch below and reports a failed booking.
                JSONObject json = new JSONObject(msg.getData().getString("value"));
                // The code is compared as the string "200", so a numeric 200 in the reply still
                // passes, because getString converts it to text.
                if (!json.getString("code").equals("200")) {
                    ToastUtil.TextToast(YuyueActivity.this, "预约失败", Toast.LENGTH_LONG);
                    return;
                }
                JSONObject order = json.getJSONObject("data");
                ((TextView) findViewById(R.id.order_num)).setText(order.getString("order_num"));
                ((TextView) findViewById(R.id.order_sername)).setText(order.getString("ser_name"));
                ((TextView) findViewById(R.id.order_price)).setText("￥" + order.getString("order_price"));
                ToastUtil.TextToast(YuyueActivity.this, "预约成功", Toast.LENGTH_LONG);
                // The stored home screen's ref is called only while IsRef.IsRef is set.
                if (IsRef.IsRef) {
                    HomeActivity.homeActivity.ref();
                }
            } catch (JSONException e) {
                ToastUtil.TextToast(YuyueActivity.this, "预约失败", Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        OpenAnim.left_right_finish(this);
    }
}
