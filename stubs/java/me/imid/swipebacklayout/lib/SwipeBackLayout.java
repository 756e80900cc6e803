/*
 * Stand-in for the SwipeBackLayout library (not served by Maven Central): the members this app
 * calls. A drag that starts at a tracked edge slides the screen and closes the activity when it
 * passes a third of the width.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    private final Activity activity;
    private int edges;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float edge = 20 * getResources().getDisplayMetrics().density;
            boolean left = (edges & EDGE_LEFT) != 0 && ev.getX() <= edge;
            boolean right = (edges & EDGE_RIGHT) != 0 && ev.getX() >= getWidth() - edge;
            downX = left || right ? ev.getX() : -1;
        }
        return downX >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downX < 0 || content() == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content().setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content().setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
