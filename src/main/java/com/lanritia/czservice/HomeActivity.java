package com.lanritia.czservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lanritia.czservice.fragment.HomeFragment;
import com.lanritia.czservice.fragment.MeFragment;
import com.lanritia.czservice.fragment.OrderListFragment;
import com.lanritia.czservice.pay.IsRef;

/**
 * 功能：首页，首页、订单、我的三个标签
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate, so other screens reach the running home screen to refresh it.
     */
    public static HomeActivity homeActivity = null;
    private HomeFragment homeFragment;
    private OrderListFragment orderListFragment;
    private MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        homeActivity = this;
        IsRef.IsRef = true;
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_order).setOnClickListener(this);
        findViewById(R.id.tab_me).setOnClickListener(this);
        onClick(findViewById(R.id.tab_home));
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment f : new Fragment[]{homeFragment, orderListFragment, meFragment}) {
            if (f != null) {
                transaction.hide(f);
            }
        }
        Fragment shown;
        if (v.getId() == R.id.tab_order) {
            if (orderListFragment == null) {
                orderListFragment = new OrderListFragment();
            }
            shown = orderListFragment;
        } else if (v.getId() == R.id.tab_me) {
            if (meFragment == null) {
                meFragment = new MeFragment();
            }
            shown = meFragment;
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            shown = homeFragment;
        }
        if (shown.isAdded()) {
            transaction.show(shown);
        } else {
            transaction.add(R.id.home_frame, shown);
        }
        transaction.commit();
    }

    //判断当前用户是否已登录（id、access_token、phone均不为空）
    public boolean islogin() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        return !preferences.getString("id", "").equals("") && !preferences.getString("access_token", "").equals("")
                && !preferences.getString("phone", "").equals("");
    }

    /**
     * Reloads the orders tab once its view exists; callable from any thread.
     */
    public void ref() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderListFragment != null && orderListFragment.getView() != null) {
                    orderListFragment.refresh();
                }
            }
        });
    }
}
