/*
 * Hosts a login form and a register form in one frame and switches between them with a single
 * button. The button's label names the form that is not shown. While it reads "注册", a tap slides
 * in the register fragment; while it reads "登录", a tap brings back the login fragment. Each tap
 * also flips the label and updates the heading. Within one activity instance, each fragment is
 * created once and reused on later switches.
 */
package com.lanritia.czservice;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lanritia.czservice.fragment.LoginFragment;
import com.lanritia.czservice.fragment.RegisterFragment;
import com.lanritia.czservice.myview.SecretTextView;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 
 * 功能：登录注册
 */

public class LoginAndRegisterActivity extends SwipeBackActivity {
	
	/**
	 * Set in onCreate so other classes can reach the live activity through this static field.
	 */
	public static LoginAndRegisterActivity instance = null;
	private String TAG = "LoginAndRegisterActivity";
	private SwipeBackLayout mSwipeBackLayout;
	private Button login_or_register;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_and_register_activity);	
		instance = this;
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		init();
		setDefaultFragment();
	}
	
	private void init() {
		login_or_register = (Button) findViewById(R.id.login_or_register);
		final SecretTextView login_text = (SecretTextView) findViewById(R.id.login_text);
		// The same show, hide, toggle sequence is repeated after every heading change below.
		login_text.show();
		login_text.hide();
		login_text.toggle();
		
		login_or_register.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The label text decides the direction. Each branch flips the label at its end, so
				// the next tap goes the other way.
				if(login_or_register.getText().equals("注册")){
					if (registerFragment == null) {
						registerFragment = new RegisterFragment();
					}
					
					getFragmentManager().beginTransaction().setCustomAnimations(
							R.anim.slide_right_in, R.anim.fragment_slide_left_out,
							R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out)
							.replace(R.id.frame_login_all, registerFragment).commit();
					
					login_text.show();
					login_text.setText("注册");
					login_text.hide();
					login_text.toggle();
					login_or_register.setText("登录");
				}else{
					// loginFragment is normally already set by setDefaultFragment(), so this
					// reuses that first instance.
					if (loginFragment == null) {
						loginFragment = new LoginFragment();
					}
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out,
									R.anim.slide_right_in, R.anim.fragment_slide_left_out)
							.replace(R.id.frame_login_all, loginFragment)
							.commit();
					login_text.show();
					login_text.setText("登录");
					login_text.hide();
					login_text.toggle();
					login_or_register.setText("注册");
				}
			}
		});
	}
	
	private void setDefaultFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		loginFragment = new LoginFragment();
		transaction.replace(R.id.frame_login_all, loginFragment);
		transaction.commit();
	}
	
	/**
	 * The back key is routed through finish(), so it gets the same closing transition as a swipe.
	 * Returning true stops the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键的效果，跟左滑关闭相同效果
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		super.finish();
		// 左滑关闭效果
		OpenAnim.left_right_finish(this);
	}
}
