/*
 * Detail screen for one service, picked by the "id" argument. onCreateView wires a call button and
 * binds the first-appraisal views, then init binds the rest and starts a thread running runnable.
 * runnable POSTs the id to the details endpoint and then to the appraisal endpoint, and sends both
 * raw responses in one Message. handler fills the first appraisal when that response's code is
 * "200", then loads the service picture and sets price, name, appraisal count and intro from the
 * details "data" object.
 */
package com.lanritia.czservice.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanritia.czservice.AppraiseActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalFragment1 extends Fragment {
    private LinearLayout appraise_click;
    private ImageView ser_big_image;
    private TextView ser_name;
    private TextView price;
    private TextView ser_info;
    private TextView pinglun_one;
    private TextView pinglun_one_time;
    private String id;
    private TextView appraise_count;
    /**
     * Runs on a background thread because it does two blocking POSTs; getString requires the
     * fragment to be attached when it runs.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            JSONObject object = new JSONObject();
            try {
                object.put("id", VerticalFragment1.this.id);
                String url = getString(R.string.url);
                String result = HttpUtil.doPost(url+"service/service_a_details_by_id.php", object);
                String result1 = HttpUtil.doPost(url+"service/service_appraise_by_id.php", object);
                Log.e("result1", result1);
                Message msg = new Message();
                Bundle data = new Bundle();
                // These keys, "value" for details and "pinglun" for appraisals, are the ones
                // handler reads.
                data.putString("value", result);
                data.putString("pinglun", result1);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment is detached the response is dropped, since the image load below
            // needs the activity.
            if (getActivity() == null) {
                return;
            }
            Bundle data = msg.getData();
            String pinglun = data.getString("pinglun");
            // Parsed in its own try, so a bad appraisal response still lets the details below be
            // shown.
            try {
                JSONObject obj = new JSONObject(pinglun);
                if(obj.getString("code").equals("200")){
                    // An empty "data" array makes get(0) throw JSONException, which is caught,
                    // leaving the appraisal views as inflated.
                    JSONObject firstAppraise = (JSONObject) obj.getJSONArray("data").get(0);
                    pinglun_one.setText(firstAppraise.getString("content"));
                    pinglun_one_time.setText(firstAppraise.getString("appraise_date"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String val = data.getString("value");

            Log.i("mylog", "请求结果为-->" + val);
            try {
                // Fields are set one after another, so a missing key stops at that point, e.g.
                // without "price" the image loads but price, name, count and intro stay unset.
                JSONObject object = new JSONObject(val).getJSONObject("data");
                String url = object.getString("picture");
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_launcher)            //设置图片在下载期间显示的图片
                        .showImageForEmptyUri(R.mipmap.ic_launcher)        //设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.mipmap.ic_launcher)              //设置图片加载或解码过程中发生错误显示的图片
                        .cacheInMemory(true)										//设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)											//设置下载的图片是否缓存在SD卡中
                        .considerExifParams(true)									//是否考虑JPEG图像EXIF参数（旋转，翻转）
                        .build();

                // The image URL is the pic_path1 string resource followed by the "picture" value.
                ImageLoader.getInstance().displayImage(VerticalFragment1.this.getActivity().getString(R.string.pic_path1)+url,ser_big_image,options);
                // E.g. a price of "30" shows "￥30", and an appraisal_count of "5" shows "(5条)".
                price.setText("￥"+object.getString("price"));
                ser_name.setText(object.getString("ser_name"));
                appraise_count.setText("("+object.getString("appraise_count")+"条)");
                ser_info.setText(object.getString("intro"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        View rootView = inflater.inflate(R.layout.vertical_fragment1, null);
        rootView.findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call without a dialer confirmation, using the tel_button
                // string resource parsed as a URI.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse(VerticalFragment1.this.getString(R.string.tel_button)));
                startActivity(intent);
            }
        });

        pinglun_one= (TextView) rootView.findViewById(R.id.pinglun_one);
        pinglun_one_time= (TextView) rootView.findViewById(R.id.pinglun_one_time);
        // Must be set before init starts the request thread, because runnable reads this id.
        id = (String) this.getArguments().get("id");
        init(rootView);
        return rootView;
    }

    private void init(View view) {
        appraise_click = (LinearLayout) view.findViewById(R.id.appraise_click);
        appraise_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VerticalFragment1.this.getActivity(),AppraiseActivity.class);
                // The appraisal screen gets the same service id as the details request.
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        ser_big_image= (ImageView) view.findViewById(R.id.ser_big_image);
        appraise_count= (TextView) view.findViewById(R.id.appraise_count);
        ser_name= (TextView) view.findViewById(R.id.ser_name);
        price= (TextView) view.findViewById(R.id.price);
        ser_info= (TextView) view.findViewById(R.id.ser_info);

        // Started last, after every view handler writes to has been bound.
        new Thread(runnable).start();

    }
}
