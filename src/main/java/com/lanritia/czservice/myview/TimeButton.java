package com.lanritia.czservice.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that runs its OnClickListener and then counts down ("N秒后获取"), disabled until the
 * time is up.
 */
public class TimeButton extends Button implements View.OnClickListener {
    private String textAfter = "秒后获取";
    private String textBefore = "获取验证码";
    private long length = 60 * 1000;
    private String mobileNo;
    private Activity activity;
    private OnClickListener listener;
    private long left;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        return this;
    }

    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    public TimeButton setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    public TimeButton setAcivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        left = length;
        setEnabled(false);
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0 || (activity != null && activity.isFinishing())) {
                setText(textBefore);
                setEnabled(true);
                return;
            }
            setText(left / 1000 + textAfter);
            left -= 1000;
            postDelayed(this, 1000);
        }
    };
}
