/*
 * Hosts the order-review screen. It reads the service name, service id and order id from the
 * launching Intent and passes them as arguments to a DoAppraiseFragment placed in the frame
 * container, which handles the form and the upload. The back view and the system back key both
 * close the screen, each ending in a slide-out transition.
 */
package com.lanritia.czservice.doappraise;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DoAppraiseActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;
    private String ser_name, service_id, order_id;
    private DoAppraiseFragment appraiseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraise_activity);
        // Edge tracking is set to the left border, so the swipe-to-close gesture responds only to
        // drags that start at the left edge.
        mSwipeBackLayout = getSwipeBackLayout();
        ser_name = getIntent().getStringExtra("ser_name");
        service_id = getIntent().getStringExtra("service_id");
        order_id = getIntent().getStringExtra("order_id");
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // This call must come after the three extras are read, because the fragment's argument
        // Bundle is built from those fields. A missing extra is passed on as null.
        setDefaultFragment();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        appraiseFragment = new DoAppraiseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("service_id", service_id);
        bundle.putString("ser_name", ser_name);
        Log.e("test__", bundle.toString());
        appraiseFragment.setArguments(bundle);
        transaction.replace(R.id.frame_appraise, appraiseFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super ends in finish() below, which requests OpenAnim's transition first. This call then
        // requests a slide-right-out exit with no enter animation.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void finish() {
        // The back view's click handler and the back key both reach this method, so both paths run
        // the OpenAnim transition.
        super.finish();
        OpenAnim.left_right_finish(this);
    }

}
