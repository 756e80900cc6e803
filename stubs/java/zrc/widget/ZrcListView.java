/*
 * Stand-in for the ZrcListView library (not served by Maven Central): the members this app calls.
 * A ListView that starts its refresh listener when it is pulled down at its top, shows its header
 * while pulled or refreshing, and animates rows that come in at the top or bottom.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

public class ZrcListView extends ListView {
    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    private SimpleHeader header;
    private OnStartListener refreshListener;
    private int topInAnim, bottomInAnim;
    private int lastFirst = -1, lastLast = -1;
    private float downY = -1, pull;
    private String headerText;

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    public void setHeadable(SimpleHeader header) {
        this.header = header;
    }

    public void setItemAnimForTopIn(int animRes) {
        topInAnim = animRes;
    }

    public void setItemAnimForBottomIn(int animRes) {
        bottomInAnim = animRes;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshListener = listener;
    }

    /** Ends the refresh: the header shows the message for a moment and goes. */
    public void setRefreshSuccess(String message) {
        headerText = message;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                headerText = null;
                pull = 0;
                invalidate();
            }
        }, 800);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    private float headerHeight() {
        return 48 * getResources().getDisplayMetrics().density;
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /** Follows the gesture here, before the rows, so a pull is seen even when it starts on a row that takes taps. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() && headerText == null ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    pull = Math.max(0, ev.getY() - downY) / 2;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= headerHeight()
                        && header != null && refreshListener != null) {
                    headerText = "正在刷新";
                    refreshListener.onStart();
                } else {
                    pull = 0;
                }
                downY = -1;
                invalidate();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition(), last = getLastVisiblePosition();
        if (lastFirst >= 0 && getChildCount() > 0) {
            if (first < lastFirst && topInAnim != 0) {
                getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), topInAnim));
            } else if (last > lastLast && bottomInAnim != 0) {
                getChildAt(getChildCount() - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), bottomInAnim));
            }
        }
        lastFirst = first;
        lastLast = last;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && (pull > 0 || headerText != null)) {
            String text = headerText != null ? headerText : pull >= headerHeight() ? "松开刷新" : "下拉刷新";
            header.draw(canvas, getWidth(), Math.max(pull, headerHeight()), text);
        }
    }
}
