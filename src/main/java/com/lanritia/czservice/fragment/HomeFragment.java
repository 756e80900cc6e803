/*
 * Home screen that turns taps on service tiles and slider images into screen launches. onClick
 * maps each tile id to a type code, a display name and a flag, and go() passes them as extras to
 * ServiceList; three info tiles instead open WebActivity with a page URL and a title through
 * go_Web. The slider shows three bundled images keyed by name, and onSliderClick reuses two of the
 * tile routes by reading that key back from the slide's bundle. A call button is shown only while
 * the host HomeActivity reports a login; this is checked at creation and again on every resume.
 */
package com.lanritia.czservice.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.lanritia.czservice.HomeActivity;
import com.lanritia.czservice.R;
import com.lanritia.czservice.ServiceList;
import com.lanritia.czservice.util.OpenAnim;
import com.lanritia.czservice.webview.WebActivity;

import java.util.HashMap;

public class HomeFragment extends Fragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    private ImageButton btn;
    private SliderLayout mDemoSlider;
    private int screenHeight;
    private int screenWidth;
    private int a_star;
    private int b_star;
    private int b_end;
    private int a_end;
    /**
     * Holds the host activity, cast in onCreateView; init and onResume read the login state from
     * it, so the fragment must be attached to a HomeActivity or the cast throws
     * ClassCastException.
     */
    HomeActivity homeActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment, container, false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This must be assigned before init(view) runs below, because init calls
        // homeActivity.islogin().
        homeActivity = (HomeActivity) getActivity();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        view.findViewById(R.id.baomu).setOnClickListener(this);
        view.findViewById(R.id.yuesao).setOnClickListener(this);
        view.findViewById(R.id.changqizhongdian).setOnClickListener(this);
        view.findViewById(R.id.duanqizhongdian).setOnClickListener(this);
        view.findViewById(R.id.banjia).setOnClickListener(this);
        view.findViewById(R.id.kaisuo).setOnClickListener(this);
        view.findViewById(R.id.chujiaquan).setOnClickListener(this);
        view.findViewById(R.id.jiadian).setOnClickListener(this);
        view.findViewById(R.id.qidai).setOnClickListener(this);
        view.findViewById(R.id.tongxiashui).setOnClickListener(this);
        view.findViewById(R.id.shuidian).setOnClickListener(this);
        view.findViewById(R.id.siren).setOnClickListener(this);
        view.findViewById(R.id.baojie).setOnClickListener(this);
        view.findViewById(R.id.what_yuesao).setOnClickListener(this);
        view.findViewById(R.id.what_is).setOnClickListener(this);
        view.findViewById(R.id.what_chujiaquan).setOnClickListener(this);
        init(view);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        // HashMap iteration order is unspecified, so the slides need not appear in the order they
        // are put here.
        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("yuesao", R.mipmap.lunbo_one);
        file_maps.put("chujiaquan", R.mipmap.lunbo_two);
        file_maps.put("game_of_thrones", R.mipmap.lunbo_three);
        for (String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // The key is used as the visible description and is also stored under "extra" in the
            // slide's bundle, so that onSliderClick can tell which slide was tapped.
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .bundle(new Bundle())
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.getBundle()
                    .putString("extra", name);
            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        return view;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Only the "yuesao" and "chujiaquan" slides route anywhere; a tap on the third key matches
        // neither branch and does nothing.
        if (slider.getBundle().get("extra").equals("yuesao")) {
            // These are the same arguments the yuesao tile passes in onClick, so the slide and the
            // tile open the same list.
            go("2", "月嫂", "1");
        }
        else if (slider.getBundle().get("extra").equals("chujiaquan")) {
            go("7", "除甲醛", "1");
        }
    }

    private void init(View view) {
        btn = (ImageButton) view.findViewById(R.id.startBtn);
        if (homeActivity.islogin()) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        // ACTION_CALL places the call directly instead of opening the dialer, so the platform
        // requires the CALL_PHONE permission when the button is tapped.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // 1. set intent
                data.setAction("android.intent.action.CALL");
                // 2. get phone_number
                data.setData(Uri.parse(getString(R.string.tel_button)));
                // 3. start Activity
                startActivity(data);

            }
        });
    }

    /**
     * Launches ServiceList with the service code, the title and the flag as string extras, then
     * applies the shared open animation; ServiceList decides what the values mean.
     */
    private void go(String type, String name, String flag) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ServiceList.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("flag", flag);
        startActivity(intent);
        OpenAnim.right_left_open(getActivity());
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action. For example, tapping baomu calls
        // go("1", "保姆", "1"), so ServiceList receives type "1", that name and flag "1"; codes run
        // from "1" to "13".
        switch (view.getId()) {
            case R.id.baomu:
                go("1", "保姆", "1");
                break;
            case R.id.yuesao:
                go("2", "月嫂", "1");
                break;
            case R.id.changqizhongdian:
                go("3", "长期钟点工", "1");
                break;
            case R.id.duanqizhongdian:
                go("4", "临时钟点工", "2");
                break;
            case R.id.banjia:
                go("5", "搬家", "1");
                break;
            case R.id.baojie:
                go("6", "保洁", "2");
                break;
            case R.id.chujiaquan:
                go("7", "除甲醛", "1");
                break;
            case R.id.jiadian:
                go("8", "家电维修清洗", "1");
                break;
            case R.id.kaisuo:
                go("9", "开锁", "2");
                break;
            case R.id.tongxiashui:
                go("10", "通下水", "2");
                break;
            case R.id.shuidian:
                go("11", "水电安装", "1");
                break;
            case R.id.qidai:
                go("12", "敬请期待", "2");
                break;
            case R.id.what_is:
                // The three info tiles open a web page titled with the given text rather than a
                // service list.
                go_Web("http://pages.example/webpage/page3.html", "问题");
                break;
            case R.id.what_yuesao:
                go_Web("http://pages.example/webpage/page1.html", "月嫂");
                break;
            case R.id.what_chujiaquan:
                go_Web("http://pages.example/webpage/page2.html", "除甲醛");
                break;
            case R.id.siren:
                go("13", "私人订制", "2");
                break;
        }
    }

    private void go_Web(String url, String text) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("url", url);
        startActivity(intent);
        OpenAnim.right_left_open(getActivity());
    }

    /**
     * Visibility is checked again here because login happens in another activity; LoginFragment
     * finishes that activity after saving the user, which brings this fragment back through
     * onResume.
     */
    public void onResume() {
        super.onResume();
        if (homeActivity.islogin()) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        super.onPause();
    }

}
