/*
 * Binds a JSONArray of orders to list rows and handles the actions on them. getView fills each row
 * from its JSONObject, labels its pay and review buttons, and attaches listeners: a tap opens
 * either the review screen or the payment screen depending on ispay and flag, and a long press
 * calls showAlertDialog. That dialog's confirm button sends a delete request on a worker thread,
 * which passes the response to handler. handler parses it, closes the dialog held in the dialog
 * field and, on code 200, calls HomeActivity's ref. Because handler uses the dialog field,
 * showAlertDialog must run first.
 */
package com.lanritia.czservice.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.doappraise.DoAppraiseActivity;
import com.lanritia.czservice.myview.CustomDialog;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.pay.PayInfoActivity;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	JSONArray jsonArray;
	public OrderAdapter(Context context,JSONArray jsonArray) {
		super();
		this.listContainer = LayoutInflater.from(context);
		this.context=context;
		this.jsonArray=jsonArray;
	}


	@Override
	public String toString() {
		// Returns the whole array as JSON text, so printing the adapter prints its data.
		return jsonArray.toString();
	}

	@Override
	public int getCount() {
		 
		return jsonArray.length();
	}
	@Override
	public Object getItem(int position) {
		Object o=null;
		try {
			// Stays null when position is out of range, because the JSONException is only logged.
			o=jsonArray.get(position);
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		final View view = listContainer.inflate(R.layout.order_item,null);
		try {
			JSONObject obj=(JSONObject)jsonArray.get(position);
			String pic = "";
			// Display fields fall back to "" when empty or JSON null. Any missing key makes get
			// throw, and the catch below then returns the row unfilled and with no listeners.
			if (!obj.get("small_icon").equals("") && !obj.isNull("small_icon")) {
				pic = (String)obj.get("small_icon");
			}
			final String ser_name;
			if (!obj.get("ser_name").equals("") && !obj.isNull("ser_name")) {
				ser_name = (String)obj.get("ser_name");
			}else {
				ser_name="";
			}

			final String price;
			if (!obj.get("order_price").equals("") && !obj.isNull("order_price")) {
				price = (String)obj.get("order_price");
			}else{
				price="";
			}

			// These fields have no fallback and are cast to String, so every order must carry them
			// as JSON strings. They are final because the click listeners capture them.
			final String service_id = (String)obj.get("service_id");
			final String flag = (String)obj.get("flag");
			final String ispay = (String)obj.get("ispay");
			String status = (String)obj.get("status");
			final String order_id = (String)obj.get("id");
			final String order_num = (String)obj.get("order_num");

			final String intro;
			// intro is not shown in the row. It is only passed on to the payment screen.
			if (!obj.get("intro").equals("") && !(obj.get("intro").toString() == null)) {
				intro = (String)obj.get("intro");
			}else{
				intro="";
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_launcher)
					.showImageForEmptyUri(R.mipmap.ic_launcher)
					.showImageOnFail(R.mipmap.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			// Same icon handling as the service list: pic_path plus the icon name, the launcher
			// icon while loading or on failure, and caching in memory and on disk.
			ImageLoader.getInstance().displayImage(context.getString(R.string.pic_path)+pic,(ImageView)view.findViewById(R.id.image_small),options);
			TextView ser_text = (TextView)view.findViewById(R.id.test);
			TextView ser_price_list = (TextView)view.findViewById(R.id.price_ser_list);
			Button ispay_btn = (Button)view.findViewById(R.id.ispay);
			Button ishand = (Button)view.findViewById(R.id.ishandle);
			RelativeLayout order_item = (RelativeLayout)view.findViewById(R.id.order_item);
			ser_text.setText(ser_name);
			ser_price_list.setText("￥"+price);

			// Only the string "1" counts as paid. Any other value, such as "0", shows 未付款.
			if(ispay.equals("1")){
				ispay_btn.setText("已付款");
			}else {
				ispay_btn.setText("未付款");
			}

			// A flag of "1" shows 未评价 and "2" shows 已评价. Every other value, for example "0", shows
			// 取消订单.
			if (flag.equals("1")){
				ishand.setText("未评价");
			}else if (flag.equals("2")){
				ishand.setText("已评价");
			}else{
				ishand.setText("取消订单");
			}

			order_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A paid order with flag "1" opens DoAppraiseActivity with the name and both
					// ids. An unpaid order with flag "1" opens PayInfoActivity, marked "order",
					// with the order's details. Any order whose flag is not "1" ignores the tap.
					// For example, ispay "0" with flag "1" goes to payment.
					if(ispay.equals("1")&&flag.equals("1")){
						Intent intent = new Intent();
						intent.setClass(context, DoAppraiseActivity.class);
						intent.putExtra("ser_name", ser_name);
						intent.putExtra("order_id", order_id);
						intent.putExtra("service_id", service_id);
						context.startActivity(intent);
					}else {
						if(!ispay.equals("1")&&flag.equals("1")){
							Intent intent = new Intent();
							intent.setClass(context, PayInfoActivity.class);
							intent.putExtra("service_id", service_id);
							intent.putExtra("flag", "order");
							intent.putExtra("order_num", order_num);
							intent.putExtra("ser_name", ser_name);
							intent.putExtra("intro", intro);
							intent.putExtra("order_price", price);
							context.startActivity(intent);
						}
					}
				}
			});

			order_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showAlertDialog(order_id,order_num);
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});


		} catch (JSONException e) {
			 e.printStackTrace();
		}


		return view;
	}



	/**
	 * Created without a Looper argument, so its messages run on the thread that built the adapter.
	 * The delete worker hands its response here instead of touching the dialog or toasts itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String pinglun  = (data.getString("value"));
			try {
				JSONObject jsonObject = new JSONObject(pinglun);
				// Success means the string "200" in the response's code field. Success, failure
				// and a parse error all dismiss the dialog stored by showAlertDialog. Only success
				// calls ref on the static HomeActivity instance before the toast.
				if(jsonObject.getString("code").equals("200")){
					dialog.dismiss();
					HomeActivity.homeActivity.ref();
					ToastUtil.TextToast(context,"删除成功",Toast.LENGTH_SHORT);
				}else {
					dialog.dismiss();
					ToastUtil.TextToast(context,"删除失败",Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				dialog.dismiss();
				e.printStackTrace();
			}

			// The raw response is logged after handling, whatever the outcome.
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
		};
	};


	/**
	 * Set by showAlertDialog and dismissed by handler. Because there is only one field, opening a
	 * second dialog replaces the reference to the first.
	 */
	private Dialog dialog;
	public void showAlertDialog(final String order_id,final String order_num) {
		CustomDialog.Builder builder  = new CustomDialog.Builder(context);
		builder.setMessage("确定删除订单吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The POST runs off the calling thread, and its result returns through handler
				// rather than touching views here.
				new Thread(){
					@Override
					public void run() {
						JSONObject object = new JSONObject();
						try {
							object.put("id",order_id);
							object.put("order_num",order_num);
							// The request body is JSON holding the order's id and order_num,
							// posted to order/del_order.php under the url string resource.
							String result = HttpUtil.doPost(context.getString(R.string.url)+"order/del_order.php",object);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("value", result);
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e .printStackTrace();
						}
					}
				}.start();
			}
		});
		// The dialog is stored before it is shown so that handler can dismiss it later. It is
		// centred and uses the dialog_animation style.
		dialog = builder.create();
		Window window=dialog.getWindow();
		window.setGravity(Gravity.CENTER);//此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialog_animation);  //添加动画
		dialog.show();
	}



}
