package com.lanritia.czservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritia.czservice.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a service's appraisals: each element's content and appraise_date.
 */
public class AppraiseAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	JSONArray jsonArray;
	public AppraiseAdapter(Context context,JSONArray jsonArray) {
		super();
		this.listContainer = LayoutInflater.from(context);
		this.jsonArray=jsonArray;
	}
	@Override
	public int getCount() {
		return jsonArray.length();
	}
	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : listContainer.inflate(R.layout.appraise_item, parent, false);
		JSONObject obj = jsonArray.optJSONObject(position);
		((TextView) view.findViewById(R.id.appraise_content)).setText(obj.optString("content"));
		((TextView) view.findViewById(R.id.appraise_date)).setText(obj.optString("appraise_date"));
		return view;
	}
}
