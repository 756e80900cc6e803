/*
 * Shows one service's details with a call button and a pay button. onCreate reads the "id" and
 * "flag" extras. initView places the detail fragment and labels the pay button by flag: "1" means
 * a booking, anything else means a purchase. Tapping pay first checks the login data in the "user"
 * preferences. It then asks for confirmation in a custom dialog and, on confirm, opens the booking
 * or payment screen with the service id. The call button asks before placing a call to the number
 * in a string resource.
 */
package com.lanritia.czservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.lanritia.czservice.fragment.VerticalFragment1;
import com.lanritia.czservice.myview.CustomDialog;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.pay.PayInfoActivity;
import com.lanritia.czservice.util.OpenAnim;
import com.lanritia.czservice.yuyue.YuyueActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 功能：详情布局中的列表
 */

public class VerticalActivity extends SwipeBackActivity {
	/**
	 * Set in onCreate to the newest instance so other classes can reach this screen.
	 */
	public static VerticalActivity verticalActivity = null;
	private VerticalFragment1 fragment1;
	private Button button_tel;
	private Button button_pay;
	private String ser_id;
	private String flag;
	private SwipeBackLayout mSwipeBackLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commo_activity);
		verticalActivity = this;
		ser_id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// This must follow the reads of ser_id and flag, because initView uses both. It must also
		// precede the listener setup, which needs the buttons it finds.
		initView();
		
		button_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
		findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without login, only a short toast appears and no dialog opens.
				if(islogin()){
					if(flag.equals("1")){
						showAlertDialog_yuyue();
					}else{
						showAlertDialog_goumai();
					}
				}else{
					ToastUtil.TextToast(VerticalActivity.this, "请先登录", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	//列表中的整体fragment
	private void initView() {
		button_pay = (Button) findViewById(R.id.pay_button);
		button_tel = (Button) findViewById(R.id.tel_button);
		// Uses the same test as the pay click handler, so the label and the dialog shown always
		// match.
		if(flag.equals("1")){
			button_pay.setText("立即预约");
		}else{
			Log.e("点击了确认支付", ser_id);
			button_pay.setText("立即购买");
		}

		fragment1 = new VerticalFragment1();
		Bundle bundle = new Bundle();
		bundle.putString("id", ser_id);
		fragment1.setArguments(bundle);
		// Added through the support fragment manager, so VerticalFragment1 is a support-library
		// fragment. It receives the detail id as its "id" argument.
		getSupportFragmentManager().beginTransaction().add(R.id.first, fragment1).commit();
	}
	
	//判断当前用户是否已登录（id、access_token、phone均不为空）
	public boolean islogin(){
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		String user_id = preferences.getString("id","");
		String token = preferences.getString("access_token","");
		String phone = preferences.getString("phone","");
		// Because of the "" defaults, a key that was never saved counts as empty. For example, id
		// "5" and a saved token but no saved phone gives false.
		if (user_id!=null&&!user_id.equals("")&&token!=null&&!token.equals("")&&!phone.equals("")&&phone!=null) {
			return true;
		}else{
			return false;
		}
	}
	
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定拨打客服电话吗？");
		// 设置Title的内容
		builder.setTitle("提示");

		// 设置一个PositiveButton
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// The CALL action places the call at once without showing the dialer, so the
				// confirmation dialog is the only step before it. The platform requires the
				// CALL_PHONE permission for this action.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse(getString(R.string.tel_button)));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// 显示出该对话框
		Dialog dialog = builder.create();
		// The window is available only after create(). Gravity and animation are set before
		// show(), so the dialog opens centred with dialog_animation.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_animation);
		dialog.show();

	}

	public void showAlertDialog_yuyue() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定预约此项服务吗？");
		// 设置Title的内容
		builder.setTitle("提示");

		// 设置一个PositiveButton
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(VerticalActivity.this, YuyueActivity.class);
				// Passed under the key "service_id", not "id" as this screen received it.
				intent.putExtra("service_id", ser_id);
				startActivity(intent);
				OpenAnim.right_left_open(VerticalActivity.this);
				dialog.dismiss();
			}
		});

		// 显示出该对话框
		Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_animation);
		dialog.show();

	}

	public void showAlertDialog_goumai() {
		Log.e("点击了确认支付", ser_id);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定购买此项服务吗？");
		// 设置Title的内容
		builder.setTitle("提示");

		// 设置一个PositiveButton
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(VerticalActivity.this, PayInfoActivity.class);
				intent.putExtra("service_id", ser_id);
				// Unlike the booking path, the payment screen also gets a "flag" extra, here
				// always "v".
				intent.putExtra("flag", "v");
				startActivity(intent);
				OpenAnim.right_left_open(VerticalActivity.this);
				dialog.dismiss();
			}
		});

		// 显示出该对话框
		Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_animation);
		dialog.show();
	}
}
