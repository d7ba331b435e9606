/*
 * Fills a grid with one TextView per font asset path, each showing the same sample word in that
 * typeface so the fonts can be compared side by side. getItem returns the asset path at a
 * position.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font grid of the text dialog: one sample word per font asset, drawn in that font.
 */
public final class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    public int getCount() { return fontFiles.length; }

    public Object getItem(int position) { return fontFiles[position]; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are styled again in full, because the typeface differs from one position
        // to the next.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setText("Text");
        // The size 20 is in sp, the default unit of this setter.
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 10, 0, 10);
        // A new Typeface is loaded from the asset on every getView, including each rebind while
        // scrolling; a path missing from the assets makes createFromAsset throw.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        return textView;
    }
}
