package com.lanritia.czservice.setting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;

public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        //退出登录
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
                HomeActivity.homeActivity.ref();
                getActivity().finish();
            }
        });
        return view;
    }
}
