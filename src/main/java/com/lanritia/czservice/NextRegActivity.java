/*
 * Runs the second registration step. onCreate takes the "phone" intent extra and passes it, under
 * the key "phonenum", to a new NextRegFragment placed in frame_reg_next. A left-edge swipe closes
 * the screen, and finish() adds the closing transition.
 */
package com.lanritia.czservice;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanritia.czservice.fragment.NextRegFragment;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NextRegActivity  extends SwipeBackActivity {
	private NextRegFragment nextRegFragment;
	private SwipeBackLayout mSwipeBackLayout;
	String phonenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_reg_activity);
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// Read before setDefaultFragment(), which needs it for the fragment arguments. The extra
		// key "phone" differs from the argument key "phonenum".
		phonenum = getIntent().getStringExtra("phone");
		setDefaultFragment();
	}
	
	private void setDefaultFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		nextRegFragment = new NextRegFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phonenum", phonenum);
		nextRegFragment.setArguments(bundle);
		transaction.replace(R.id.frame_reg_next, nextRegFragment);
		transaction.commit();
	}
	
	public void finish() {
		super.finish();
		// 左滑关闭效果
		OpenAnim.left_right_finish(this);
	}
}
