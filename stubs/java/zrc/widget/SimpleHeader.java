/*
 * Stand-in for the ZrcListView library's header (not served by Maven Central): the colours and
 * text that ZrcListView draws above its rows while it is pulled or refreshing.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SimpleHeader {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    void draw(Canvas canvas, int width, float height, String text) {
        float r = Math.min(height / 2, 10 * density);
        canvas.drawCircle(width / 2f - textPaint.measureText(text) / 2 - 2 * r, height / 2, r, circlePaint);
        canvas.drawText(text, (width - textPaint.measureText(text)) / 2, height / 2 + textPaint.getTextSize() / 3, textPaint);
    }
}
