package com;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One item showing its word for each string, for the horizontal option lists (formats, split
 * counts, speeds and sizes).
 */
public final class FormatAdapter extends ArrayAdapter<String> {
    public FormatAdapter(Context context, String[] words) {
        super(context, android.R.layout.simple_list_item_1, words);
    }
}
