/*
 * Shows the appraisals for one item. onCreateView reads the "id" argument, and init starts a
 * background thread that posts that id as JSON to the appraise endpoint. The raw response comes
 * back in a Message bundle under "value" to the handler, which parses the "data" array and binds
 * it to the list through a new AppraiseAdapter. The id field is written on the UI thread before
 * the thread starts, and the thread only reads it afterwards.
 */
package com.lanritia.czservice.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanritia.czservice.R;
import com.lanritia.czservice.adapter.AppraiseAdapter;
import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseFragment extends Fragment {
    private String id;
    private ListView listView;
    private AppraiseAdapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage touches the ListView, so that thread must be the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A response can arrive after the fragment is detached, and the adapter needs an
            // activity context, so such a response is dropped.
            if (getActivity() == null) {
                return;
            }
            String val = msg.getData().getString("value");
            try {
                JSONObject json = new JSONObject(val);
                JSONArray data = json.getJSONArray("data");
                // A fresh adapter is built for each response; a body that is not a JSON object
                // holding a "data" array ends in the catch and leaves the list unchanged.
                adapter = new AppraiseAdapter(getActivity(), data);
                listView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appraise_fragment, container, false);
        // the id must be known before init() starts the request thread
        Bundle bundle = getArguments();
        // The fragment must be created with arguments that hold "id"; without an arguments bundle
        // this line throws.
        id = bundle.getString("id");
        init(view);
        return view;
    }

    private void init(View view) {
        listView = (ListView) view.findViewById(R.id.appraise_listview);
        // Only a JSONException while building the body is caught, and in that case no message
        // reaches the handler.
        new Thread() {
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", id);
                    Log.e("id", "***********************************************************" + id);
                    String result = HttpUtil.doPost(getString(R.string.url) + "service/service_appraise_by_id.php", obj);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("value", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
