/*
 * Shows a pull-to-refresh list of services of one type, fetched by POSTing that type to the
 * server's service_list endpoint. onCreateView reads the "type" and "flag" arguments, styles the
 * list and calls refresh_list, which starts the thread field after 100 ms. A pull-down calls
 * refresh, which starts a new thread with the same request after 1 s. Both threads pass the raw
 * response to handler1 as the "value" entry of a Message's Bundle. handler1 hides the progress
 * wheel and either toasts "no data" or builds a new adapter from the "data" array, and tapping a
 * row opens VerticalActivity with that row's id and this fragment's flag.
 */
package com.lanritia.czservice.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanritia.czservice.R;
import com.lanritia.czservice.VerticalActivity;
import com.lanritia.czservice.adapter.ListServiceAdapter;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 *
 * 服务列表Fragment
 *
 */
public class ServiceListFragment extends Fragment {
    private ZrcListView listView;
    private Handler handler;
    private int pageId = -1;
    private String type;
    private ProgressWheel progressWheel;
    /**
     * Last list received; item clicks index into it by position, so it is replaced together with
     * the adapter on each response.
     */
    private JSONArray array;
    /**
     * Null until the first successful response; the refresh runnables notify it only when it is
     * set.
     */
    private ListServiceAdapter adapter;
    private String flag;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_service_fragment,container,false);

        //初始化
        if(isAdded()){
            listView = (ZrcListView) view.findViewById(R.id.main_list);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            // Used only to delay the load and refresh runnables; built here, so they run on the
            // thread that creates the view.
            handler = new Handler();
            Bundle bundle = this.getArguments();
            // The arguments must be present and carry "type", sent with every request, and "flag",
            // forwarded to the detail screen.
            type = bundle.getString("type");
            flag = bundle.getString("flag");
        }

        if(isAdded()){
            float density = getResources().getDisplayMetrics().density;
            // Converts 1 dp to pixels, e.g. a density of 2.0 gives an offset of 2 px.
            listView.setFirstTopOffset((int) (1 * density));
            // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
            SimpleHeader header = new SimpleHeader(getActivity());
            header.setTextColor(0xff0066aa);
            header.setCircleColor(0xff33bbee);
            listView.setHeadable(header);
            listView.setFirstTopOffset((int) (1 * density));
            // 设置列表项出现动画（可选）
            listView.setItemAnimForTopIn(R.anim.topitem_in);
            listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
        }

        if(isAdded()){
            //加载数据
            refresh_list();

            // 下拉刷新事件回调（可选）
            listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
                @Override
                public void onStart() {
                    refresh();
                }
            });

        }
        return view;
    }
    /**
     * 刷新
     */
    private void refresh() {
        // After 1000 ms the runnable starts the request, then marks the refresh done straight away
        // without waiting for it; new rows appear only when handler1 later swaps in a new adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 每次刷新都用新线程重新请求
                new Thread(){
                    // A fresh Thread each time, because a Thread object can be started only once.
                    public void run(){
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type",ServiceListFragment.this.type);
                            String result = null;
                            // getString needs an attached fragment; when detached, no request is
                            // made and handler1 ignores the message.
                            if(isAdded()){
                                result = HttpUtil.doPost(getString(R.string.url)+"service/service_list.php",object);
                            }
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("value",result);
                            msg.setData(data);
                            handler1.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // 刷新成功，停止动画
                listView.setRefreshSuccess("加载成功");
            }
        }, 1000);
    }
    /**
     * Single-use thread for the first load; a second start() throws IllegalThreadStateException,
     * so refresh_list may run at most once per instance and later loads go through refresh.
     */
    Thread thread = new Thread(){
        public void run(){
            JSONObject object = new JSONObject();
            try {
                object.put("type",ServiceListFragment.this.type);
                String result = null;
                // getString needs the fragment attached; when it is not, a null result is sent and
                // handler1 drops it.
                if(isAdded()){
                    result = HttpUtil.doPost(getString(R.string.url)+"service/service_list.php",object);
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value",result);
                msg.setData(data);
                handler1.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private void refresh_list() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the network request off the main thread; the list is filled later by
                // handler1, not by the lines below.
                thread.start();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // 刷新成功，停止动画
                listView.setRefreshSuccess("加载成功");
            }
        }, 100);
    }
    /**
     * Created with the fragment, so its messages run on the thread that constructed the fragment,
     * where the views may be touched.
     */
    Handler handler1 = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // A detached fragment has no activity for toasts or adapters, so the response is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            if(val!=null){
                try {
                    // get returns the raw JSON value, so only the string "400" matches; a numeric
                    // 400 is an Integer and falls through to the parsing below.
                    if(new JSONObject(val).get("code").equals("400")){
                        ToastUtil.TextToast(ServiceListFragment.this.getActivity(),"没有数据",Toast.LENGTH_LONG);
                        progressWheel.setVisibility(View.GONE);
                        return;
                    }
                } catch (JSONException e) {
                    // An unparsable response or one without "code" stops here with the wheel
                    // hidden and the current list kept.
                    progressWheel.setVisibility(View.GONE);
                    return;
                }
            }
            progressWheel.setVisibility(View.GONE);
            Log.i("mylog", "请求结果为-->" + val);
            if(val!=null){
                try {
                    JSONObject object = new JSONObject(val);
                    // A missing "data" array throws and is caught below, leaving the previous
                    // adapter and array in place.
                    array = object.getJSONArray("data");
                    // A new adapter is built for each response rather than updating the old one,
                    // and the click listener is set again with it.
                    adapter = new ListServiceAdapter(getActivity(),array);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(ZrcListView parent, View view, int position, long id) {
                            try {
                                // position indexes array directly, and the row's "id" is read as a
                                // String.
                                String ser_id = (String) ServiceListFragment.this.array.getJSONObject(position).get("id");
                                Intent intent = new Intent();
                                intent.setClass(ServiceListFragment.this.getActivity(),VerticalActivity.class);
                                intent.putExtra("id",ser_id);
                                intent.putExtra("flag",ServiceListFragment.this.flag);
                                ServiceListFragment.this.startActivity(intent);
                                OpenAnim.right_left_open(ServiceListFragment.this.getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only the first-load thread is tracked; refresh threads run to completion, and handler1's
        // activity check drops their results once the fragment is detached.
        if(thread!=null&&thread.isAlive())thread.interrupt();
        super.onDestroy();
    }
}
