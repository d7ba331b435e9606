package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: compile-only placeholder, to be completed.
public final class FormatAdapter extends BaseAdapter {
    public FormatAdapter(Context context, String[] words) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
