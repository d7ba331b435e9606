/*
 * Draws a track with a highlighted segment between two thumbs and maps touches to values in [min,
 * max]. onTouchEvent turns the touch x into a value, picks which thumb moves on ACTION_DOWN, keeps
 * that choice for the rest of the gesture, clamps the thumb, redraws and reports. toX is the
 * inverse mapping used for drawing, and both mappings inset the track by one radius at each end.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between min and max. A touch moves the nearer thumb,
 * and every move reports the chosen range to the listener.
 */
public class RangeSeekBar extends View {
    /**
     * The bounds are fixed; max must exceed min, or every mapping divides by zero.
     */
    private final float min;
    private final float max;
    private float selectedMin;
    private float selectedMax;
    private boolean movingMin;
    private RangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius in pixels is 12 dp. It also insets the track, so a thumb at either end
     * stays inside the view, and it sets the view height and the line width.
     */
    private final float radius;

    public RangeSeekBar(Float min, Float max, Context context) {
        super(context);
        this.min = min;
        this.max = max;
        selectedMin = min;
        selectedMax = max;
        radius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    public void setOnRangeSeekBarChangeListener(RangeListener listener) {
        this.listener = listener;
    }

    private float toX(float value) {
        // With min 0, max 10, width 200 and radius 12, the value 5 maps to 12 + 0.5 * 176 = 100,
        // the middle of the view.
        return radius + (value - min) / (max - min) * (getWidth() - 2 * radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is four radii so the thumb circles fit; the width is whatever the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (4 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN decides the thumb, and a tie goes to the max thumb, so two thumbs
            // sitting together can only be pulled apart to the right.
            movingMin = Math.abs(x - toX(selectedMin)) < Math.abs(x - toX(selectedMax));
        }
        // This is the inverse of toX; x can lie outside the track, so the value is clamped below.
        float value = min + (x - radius) / (getWidth() - 2 * radius) * (max - min);
        if (movingMin) {
            // Each thumb is clamped between its bound and the other thumb, so the two never cross.
            selectedMin = Math.max(min, Math.min(value, selectedMax));
        } else {
            selectedMax = Math.min(max, Math.max(value, selectedMin));
        }
        invalidate();
        // This runs on every touch event, including ACTION_UP, and a listener must be set before
        // the first touch.
        listener.onRangeChanged(selectedMin, selectedMax);
        return true;
    }

    public interface RangeListener {
        void onRangeChanged(Object min, Object max);
    }
}
