/*
 * Hosts the first step of password recovery. On create it enables left-edge swipe-to-close and
 * places a ForGetFragment, which handles phone entry and SMS verification, in the forget
 * container. Every finish runs OpenAnim's closing transition.
 */
package com.lanritia.czservice.forgetpassword;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ForGetActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;
    ForGetFragment forGetActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetactivity);
        mSwipeBackLayout= getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setDefaultFragment();
    }

    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        forGetActivity = new ForGetFragment();
        // No argument Bundle is set, so the fragment takes the phone number from its own input
        // field.
        transaction.replace(R.id.forget, forGetActivity);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        OpenAnim.left_right_finish(this);
    }
}
