/*
 * Renders a bitmap through one Matrix that holds its whole placement; drawing, hit tests and
 * handles all use the corners mapped through that matrix. onTouchEvent decides on ACTION_DOWN
 * whether the gesture asks the listener to remove the view, resizes it or drags it, and each
 * ACTION_MOVE then changes the matrix by the delta since the previous event. setBitmap must come
 * before the view is sized or drawn, and a listener must be set before touches arrive.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap placed on the frame, first centred. A drag moves it. In edit mode a border is drawn
 * with a delete handle at the top-left corner and a resize/rotate handle at the bottom-right.
 */
public class StickerView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is half the side of each square handle, 12 dp in pixels, and also the tolerance that
     * near() uses.
     */
    private final float handle = 12 * getResources().getDisplayMetrics().density;
    private boolean inEdit;
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that starts on the resize
     * handle keeps resizing even after the finger leaves it.
     */
    private boolean resizing;
    /**
     * The previous touch point in view coordinates; every move is measured from it.
     */
    private float lastX, lastY;
    private StickerListener listener;

    public StickerView(Context context) {
        super(context);
        paint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // setTranslate replaces the whole matrix, so a size change also drops any drag, scale or
        // rotation. For a 100x50 bitmap in a 300x200 view, the offset is (100, 75).
        matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
    }

    /** The corners top-left, top-right, bottom-right, bottom-left as they are drawn. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last edge from bottom-left back to top-left, closing the
                // outline with four lines.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            // The handles stay axis-aligned squares of side 2 * handle, centred on the mapped
            // corners, even when the bitmap is rotated.
            canvas.drawRect(c[0] - handle, c[1] - handle, c[0] + handle, c[1] + handle, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(c[4] - handle, c[5] - handle, c[4] + handle, c[5] + handle, paint);
        }
    }

    private boolean near(float x, float y, float cx, float cy) {
        // True when the touch lies in the square of half-side handle around the point, which
        // matches the drawn handle.
        return Math.abs(x - cx) <= handle && Math.abs(y - cy) <= handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested before the resize handle, so where the two overlap
                // on a very small sticker, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    listener.onRemove(this);
                    return true;
                }
                resizing = inEdit && near(x, y, c[4], c[5]);
                float[] p = {x, y};
                Matrix inverse = new Matrix();
                // Mapping the touch back into bitmap pixels makes the hit test follow rotation and
                // scale, rather than the on-screen bounding box.
                matrix.invert(inverse);
                inverse.mapPoints(p);
                // Returning false on ACTION_DOWN gives up the whole gesture, so no later MOVE
                // reaches this view.
                if (!resizing && (p[0] < 0 || p[1] < 0 || p[0] > bitmap.getWidth() || p[1] > bitmap.getHeight())) {
                    // Touches beside the bitmap go to the views below.
                    return false;
                }
                // The view is raised before the listener is told, so onBringToFront sees it
                // already moved to the end of its parent's children.
                bringToFront();
                listener.onBringToFront(this);
                listener.onSelect(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // The handle scales and turns the bitmap about its centre.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    // The scale is the ratio of the distances from the centre: moving from 50 px
                    // to 75 px away gives 1.5. Scaling and rotating about the same centre keeps
                    // that centre fixed.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    // This is the change in angle of the touch around the centre; going from
                    // straight right to straight down gives +90, a clockwise turn on screen.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                } else {
                    // post* applies in screen space after the existing transform, so a drag moves
                    // the sticker by exactly the finger's delta whatever its rotation or scale.
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
        }
        // These are updated on every event, including DOWN, so the first MOVE is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    public interface StickerListener {
        void onRemove(StickerView stickerView);

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
