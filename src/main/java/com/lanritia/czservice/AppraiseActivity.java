/*
 * Shows an appraisal screen for one item. onCreate reads the "id" string extra, turns on left-edge
 * swipe-to-close, and places a new AppraiseFragment that gets that id through its arguments
 * bundle. The layout's back button, the back key and the swipe all end in finish(), which adds a
 * closing transition.
 */
package com.lanritia.czservice;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.lanritia.czservice.fragment.AppraiseFragment;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AppraiseActivity extends SwipeBackActivity {
	private AppraiseFragment appraiseFragment;
 	private SwipeBackLayout mSwipeBackLayout;
 	private String id;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.appraise_activity);
 		mSwipeBackLayout = getSwipeBackLayout();
 		// This must be read before setDefaultFragment(), which copies it into the fragment
 		// arguments.
 		id = getIntent().getStringExtra("id");
 		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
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
 		appraiseFragment = new AppraiseFragment();
 		Bundle bundle = new Bundle();
 		bundle.putString("id", id);
 		appraiseFragment.setArguments(bundle);
 		// replace rather than add, so any fragment already in frame_appraise is removed first.
 		transaction.replace(R.id.frame_appraise, appraiseFragment);
 		transaction.commit();
 	}
 	
 	@Override
 	public void onBackPressed() {
 		super.onBackPressed();
 		// The 0 gives the screen underneath no enter animation, so only this screen slides out.
 		overridePendingTransition(0, R.anim.base_slide_right_out);  
 	}
 	
 	@Override
 	public void finish() {
 		super.finish();
 		//左滑关闭效果
 		OpenAnim.left_right_finish(this);
 	}
}
