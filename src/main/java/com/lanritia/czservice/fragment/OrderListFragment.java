/*
 * Shows the signed-in user's orders in a pull-to-refresh list and opens a detail screen for the
 * tapped order. refresh waits two seconds on handler, then starts a thread that reads the user id
 * from the "user" preferences, posts it, and sends the reply to orderHandler. On the thread that
 * created it, orderHandler parses "data" into array, builds a new OrderAdapter, and installs the
 * item click listener. array is an instance field, so when the view is rebuilt after a load,
 * onCreateView reuses it instead of requesting again. A pull on the list also calls refresh.
 */
package com.lanritia.czservice.fragment;

import android.app.Fragment;
import android.content.Context;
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
import com.lanritia.czservice.adapter.OrderAdapter;
import com.lanritia.czservice.myview.ToastUtil;
import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.OpenAnim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class OrderListFragment extends Fragment {
    private ZrcListView listView;
    private OrderAdapter adapter;
    private ProgressWheel progressWheel;
    private Handler handler;
    /**
     * The most recently loaded orders. Item clicks index into this array by list position.
     */
    private JSONArray array;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("OrderListFragment", "onCreate*****************************");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_service_fragment, container, false);
        Log.e("OrderListFragment", "onCreateView*****************************");
        listView = (ZrcListView) view.findViewById(R.id.main_list);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        // Created on the main thread in onCreateView. It is used only to delay refresh work, so
        // refresh must not be called before the view exists.
        handler = new Handler();
        // density converts dp to pixels. For example, at density 3.0 the 1 dp offset becomes 3 px.
        final float scale = getResources().getDisplayMetrics().density;
        listView.setFirstTopOffset((int) (1 * scale));
        // 箭头+文字
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listView.setHeadable(header);

        listView.setFirstTopOffset((int) (1 * scale));

        // 动画
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);


        // array stays null until a reply with a "data" array has been parsed, so the first view
        // creation always loads.
        if (array == null) {
            refresh();
        } else {
            adapter = new OrderAdapter(getActivity(), array);
            listView.setAdapter(adapter);
        }

        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        return view;
    }

    public void refresh() {
        // The delayed Runnable runs on the main thread after 2000 ms. It starts the worker, then
        // immediately reports refresh success and hides the spinner without waiting for the reply.
        // The list only changes later, when orderHandler receives the message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                new Thread() {
                    @Override
                    public void run() {
                        JSONObject object = new JSONObject();
                        // Any exception thrown in this block is swallowed by the empty catch, so a
                        // failed request ends with no message and no list update.
                        try {
                            final String id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
                            // A missing "id" preference yields "" through the default, which gives
                            // an error toast and sends no request.
                            if (id.isEmpty()) {
                                ToastUtil.TextToast(getActivity(), "出现了一个错误！", Toast.LENGTH_SHORT);
                            } else {
                                object.put("user_id", id);
                                // getString needs the fragment attached, so the request is skipped
                                // if it was removed during the two-second delay.
                                if (isAdded()) {
                                    String result = HttpUtil.doPost(getString(R.string.url) + "order/myorder_list.php", object);
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("value", result);
                                    msg.setData(bundle);
                                    orderHandler.sendMessage(msg);
                                    progressWheel.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
                // This only re-binds the adapter from the previous load. New data arrives through
                // orderHandler, which builds its own adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }
                listView.setRefreshSuccess("加载成功"); // 通知加载成功
                progressWheel.setVisibility(View.GONE);
            }
        }, 2 * 1000);
    }

    Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            String str = msg.getData().getString("value");
            try {
                JSONObject obj = new JSONObject(str);
                // A "400" code means no orders and stops here. If "code" is missing, the exception
                // is only logged and parsing continues below.
                if (obj.get("code").equals("400")) {
                    ToastUtil.TextToast(getActivity(), "没有数据", Toast.LENGTH_LONG);
                    progressWheel.setVisibility(View.GONE);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressWheel.setVisibility(View.GONE);
            Log.i("mylog", "请求结果为-->" + str);
            try {
                JSONObject object = new JSONObject(str);
                // A reply without a "data" array throws before the assignment, so the previous
                // array and adapter stay in place.
                array = object.getJSONArray("data");
                adapter = new OrderAdapter(getActivity(), array);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                // Reinstalled on each load. It reads array when the click happens, so it always
                // indexes the latest list.
                listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(ZrcListView parent, View view, int position, long id) {
                        Log.e("position:", position + "************************");
                        try {
                            JSONObject obj = array.getJSONObject(position);
                            Log.e("obj", obj.toString() + "***********************************8");
                            // The cast requires each order's "id" to be a JSON string. A numeric
                            // id raises ClassCastException, which the JSONException catch does not
                            // handle.
                            String ser_id = (String) obj.get("id");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VerticalActivity.class);
                            intent.putExtra("id", ser_id);
                            startActivity(intent);
                            OpenAnim.right_left_open(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
