// Stand-in for the spinning-wheel library (not served here): a wheel of the layout's items
// (app:wheel_items) that turns on rotate() and reports the item under its top pointer.
package com.adefruandta.spinningwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SpinningWheelView extends View {
    private static final int[] COLORS = {0xFFFFCC80, 0xFF80DEEA, 0xFFC5E1A5};

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }

    private final String[] items;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRotationListener<String> listener;
    // how far the wheel is turned clockwise, in degrees; at 0 the first item is under the pointer
    private float angle;

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinningWheelView);
        CharSequence[] texts = a.getTextArray(R.styleable.SpinningWheelView_wheel_items);
        a.recycle();
        items = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            items[i] = texts[i].toString();
        }
    }

    public void setOnRotationListener(OnRotationListener<String> listener) {
        this.listener = listener;
    }

    // Turns the wheel every interval ms, by maxAngle at first and less each time, for duration ms.
    public void rotate(final float maxAngle, final long duration, final long interval) {
        if (listener != null) {
            listener.onRotation();
        }
        handler.post(new Runnable() {
            long elapsed;

            @Override
            public void run() {
                if (elapsed >= duration) {
                    if (listener != null) {
                        listener.onStopRotation(items[itemAtPointer()]);
                    }
                    return;
                }
                angle = (angle + maxAngle * (duration - elapsed) / duration) % 360;
                elapsed += interval;
                invalidate();
                handler.postDelayed(this, interval);
            }
        });
    }

    private float sweep() {
        return 360f / items.length;
    }

    private int itemAtPointer() {
        float fromFirst = ((sweep() / 2 - angle) % 360 + 360) % 360;
        return (int) (fromFirst / sweep()) % items.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(radius / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < items.length; i++) {
            float start = angle - 90 - sweep() / 2 + i * sweep();
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep(), true, paint);
            double middle = Math.toRadians(start + sweep() / 2);
            paint.setColor(Color.BLACK);
            canvas.drawText(items[i], cx + (float) Math.cos(middle) * radius * 0.7f,
                    cy + (float) Math.sin(middle) * radius * 0.7f, paint);
        }
        Path pointer = new Path();
        pointer.moveTo(cx - radius / 12, cy - radius - radius / 10);
        pointer.lineTo(cx + radius / 12, cy - radius - radius / 10);
        pointer.lineTo(cx, cy - radius + radius / 8);
        pointer.close();
        paint.setColor(Color.RED);
        canvas.drawPath(pointer, paint);
    }
}
