package com;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dream.photovideoeditor.R;

/**
 * The editor's grid of the 16 tools, each shown with its word, in the order
 * VideoEditorActivity.onItemClick reads the positions.
 */
public final class EditorMenuAdapter extends ArrayAdapter<String> {
    public EditorMenuAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.editor_menu));
    }
}
