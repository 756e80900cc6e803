/*
 * Lists the services of one category. onCreate reads "type", "name" and "flag" from the intent,
 * shows name as the page title, and passes type and flag to a new ServiceListFragment through its
 * arguments. The static servicelist field keeps the live instance for other classes. The back
 * button, the back key and a left-edge swipe each close the screen.
 */
package com.lanritia.czservice;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritia.czservice.fragment.ServiceListFragment;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ServiceList extends SwipeBackActivity {
	
	private String type ;
	private String name;
	private String flag;
	/**
	 * Overwritten by each onCreate, so it points at the most recently created list screen.
	 */
	public static ServiceList servicelist = null;
	private ServiceListFragment serviceListFragment;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_service);
		servicelist = this;
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		flag = getIntent().getStringExtra("flag");
		TextView textView = (TextView) findViewById(R.id.ser_list_name);
		textView.setText(name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// This must run after the extras are read, because the fragment arguments copy type and
		// flag.
		setDefaultFragment();
	}

	private void setDefaultFragment() {
		FragmentManager fm = getFragmentManager();  
		FragmentTransaction transaction = fm.beginTransaction();
		serviceListFragment = new ServiceListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("flag", flag);
		serviceListFragment.setArguments(bundle) ;
		transaction.replace(R.id.list_service_frame, serviceListFragment);
		transaction.commit();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The 0 means the screen underneath gets no enter animation while this one slides out.
		overridePendingTransition(0, R.anim.base_slide_right_out);  
	}
	
	@Override
	public void finish() {
		super.finish();
		//左滑关闭效果
		OpenAnim.left_right_finish(this);
	}
}
