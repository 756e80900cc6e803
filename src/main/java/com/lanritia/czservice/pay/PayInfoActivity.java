/*
 * Hosts the payment-method screen. It reads the order details from the launching intent and passes
 * them unchanged to a PayInfoFragment through its arguments bundle. It also publishes itself in a
 * static field so the fragment can close it once payment succeeds. The screen can be closed by
 * swiping from the left edge, by the kill view, or by finish, which also plays a left-to-right
 * exit animation.
 */
package com.lanritia.czservice.pay;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class PayInfoActivity extends SwipeBackActivity {
    PayInfoFragment payInfoFragment;
    public String ser_id;
    public String flag;
    public String order_num;
    public String ser_name;
    public String intro;
    public String order_price;
    /**
     * Points at the live instance from onCreate until onDestroy; the fragment's Alipay success
     * handler finishes the screen through this field.
     */
    public static PayInfoActivity payInfoActivity;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfoActivity = this;
        setContentView(R.layout.setting);
        TextView title = (TextView) findViewById(R.id.setting_text);
        title.setText("选择支付方式");
        // Any missing extra comes back as null and is passed on as is; the fragment branches on
        // "flag" being "order" or "v".
        ser_id = getIntent().getStringExtra("service_id");
        flag = getIntent().getStringExtra("flag");
        order_num = getIntent().getStringExtra("order_num");
        ser_name = getIntent().getStringExtra("ser_name");
        intro = getIntent().getStringExtra("intro");
        order_price = getIntent().getStringExtra("order_price");
        findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayInfoActivity.this.finish();
            }
        });
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setDefaultFragment();
    }
    private void setDefaultFragment()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        payInfoFragment = new PayInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("service_id", ser_id);
        bundle.putString("flag", flag);
        bundle.putString("order_num", order_num);
        bundle.putString("ser_name", ser_name);
        bundle.putString("intro", intro);
        bundle.putString("order_price", order_price);
        payInfoFragment.setArguments(bundle);
        // Using replace rather than add means any fragment already in the container is swapped out
        // instead of stacked.
        transaction.replace(R.id.fragment_setting, payInfoFragment);
        transaction.commit();
    }
    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so destroying an
        // older instance after a newer one has started does not wipe the newer reference.
        if (payInfoActivity == this) {
            payInfoActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the exit animation applies to this closing transition.
        OpenAnim.left_right_finish(PayInfoActivity.this);
    }
}
