/*
 * Binds a JSONArray of service records to list rows: getCount and getItem read the array directly,
 * and getView inflates a row for each position, takes the icon, name, price and buyer count from
 * that position's JSONObject, and fills the row's image and text views. The constructor keeps the
 * array it is given rather than copying it.
 */
package com.lanritia.czservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanritia.czservice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListServiceAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	JSONArray jsonArray;
	public ListServiceAdapter(Context context,JSONArray jsonArray) {
		super();
		this.listContainer = LayoutInflater.from(context);
		this.context=context;
		this.jsonArray=jsonArray;
	}
	@Override
	public int getCount() {
		 
		return jsonArray.length();
	}
	@Override
	public Object getItem(int position) {
		// Stays null when position is outside the array, because JSONArray.get throws and the
		// exception is only logged.
		Object o=null;
		try {
			o=jsonArray.get(position);
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position, so ids do not stay with a record if the array is
		// reordered.
		return position;
	}
	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no view carries
		// anything over from another position.
		final View view = listContainer.inflate(R.layout.list_service_item,null);
		try {
			JSONObject obj=(JSONObject)jsonArray.get(position);
			String pic = "";
			// Each field falls back to "" when its value is empty or JSON null. A missing key
			// makes get throw, which skips the rest of the binding, so the row keeps the layout's
			// defaults. Present values are cast to String, so they must be JSON strings.
			if (!obj.get("small_icon").equals("") && !obj.isNull("small_icon")) {
				pic = (String)obj.get("small_icon");
			}
			String ser_name = "";
			if (!obj.get("ser_name").equals("") && !obj.isNull("ser_name")) {
				ser_name = (String)obj.get("ser_name");
			}
			String price = "";
			if (!obj.get("price").equals("") && !obj.isNull("price")) {
				price = (String)obj.get("price");
			}

			String buy_count = "";
			if (!obj.get("buy_count").equals("") && !obj.isNull("buy_count")) {
				buy_count = (String)obj.get("buy_count");
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_launcher)
					.showImageForEmptyUri(R.mipmap.ic_launcher)
					.showImageOnFail(R.mipmap.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			// The icon URL is the pic_path string resource followed by the icon name. The launcher
			// icon shows while loading, on failure and for an empty URI, and loaded images are
			// cached in memory and on disk.
			ImageLoader.getInstance().displayImage(context.getString(R.string.pic_path)+pic,(ImageView)view.findViewById(R.id.image_small),options);
			TextView ser_text = (TextView)view.findViewById(R.id.test);
			TextView ser_price_list = (TextView)view.findViewById(R.id.price_ser_list);
			TextView buy_count_text = (TextView)view.findViewById(R.id.buy_count);
			ser_text.setText(ser_name);
			ser_price_list.setText("￥"+price);
			buy_count_text.setText(buy_count+"人已经付款");

			
		} catch (JSONException e) {
			 e.printStackTrace();
		}


		return view;
	}
	 


}
