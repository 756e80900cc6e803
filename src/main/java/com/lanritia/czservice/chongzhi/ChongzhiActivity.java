/*
 * Shows the top-up (充值) screen. onCreate loads the shared setting layout, turns on swipe-to-close
 * from the left edge, makes the kill view call finish, sets the title, and places a new
 * ChongzhiFragment in the fragment_setting container. finish is overridden, so every call to it,
 * including the kill view's, also runs OpenAnim.left_right_finish.
 */
package com.lanritia.czservice.chongzhi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ChongzhiActivity extends SwipeBackActivity {
	private SwipeBackLayout mSwipeBackLayout;
	
	ChongzhiFragment settingFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 填充Activity视图
		setContentView(R.layout.setting);
		mSwipeBackLayout = getSwipeBackLayout();
		// 触摸位置当前界面左(LEFT)、右(RIGHT)、上(UP)、下(BOTTOM)、整个(ALL)边缘都可以关闭Activity
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish(); 
			}
		}); 
		
		// 标题
		TextView title = (TextView) findViewById(R.id.setting_text);
		// 内容
		title.setText("充值"); 
		
		setDefaultFragment();
		 
	}

	private void setDefaultFragment()
	{
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		settingFragment = new ChongzhiFragment();
		// replace, not add, so anything already in the container is swapped out for the new
		// fragment.
		transaction.replace(R.id.fragment_setting, settingFragment);
		transaction.commit();
		 
	}

	@Override
	public void finish() {
		super.finish();
		// Runs right after super.finish, so it takes effect as this activity closes.
		OpenAnim.left_right_finish(this);
	}
}
