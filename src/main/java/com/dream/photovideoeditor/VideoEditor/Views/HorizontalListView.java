package com.dream.photovideoeditor.VideoEditor.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items out left to right in one row, each as tall as the list, and is as wide
 * as the row up to the room it is given; a drag sideways scrolls a wider row, and a click on an
 * item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final int touchSlop;
    private float lastX;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, HorizontalListView.this.adapter.getItemId(position));
                }
            });
            // An item that sets its own size (the colour swatches) keeps it.
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
    }

    public View getSelectedView() {
        return null;
    }

    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int rowWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rowWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(rowWidth, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), bottom - top);
            x += child.getMeasuredWidth();
        }
    }

    // A drag past the touch slop is taken from the item under the finger, so it scrolls the row.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int rowWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
            scrollTo(Math.max(0, Math.min(getScrollX() + (int) (lastX - event.getX()), rowWidth - getWidth())), 0);
        }
        lastX = event.getX();
        return true;
    }
}
