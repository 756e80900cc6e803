package com.lanritia.czservice.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 功能：设置，退出登录
 */
public class SettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.setting_text)).setText("设置");
        getFragmentManager().beginTransaction().replace(R.id.fragment_setting, new SettingFragment()).commit();
    }

    @Override
    public void finish() {
        super.finish();
        OpenAnim.left_right_finish(this);
    }
}
