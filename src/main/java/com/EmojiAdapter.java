/*
 * Supplies a GridView with one ImageView per drawable in the static emojiResIds array. Items, item
 * ids and views all index that array, so a cell's position selects its sticker.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dream.photovideoeditor.R;

/**
 * The sticker grid: one cell per image of emojiResIds, in that order.
 */
public final class EmojiAdapter extends BaseAdapter {
    /**
     * This array is public and static, so a tapped position can be turned back into the same
     * drawable outside the adapter, and reordering it changes what each cell shows.
     */
    public static int[] emojiResIds = {R.drawable.emoji_red, R.drawable.emoji_orange, R.drawable.emoji_yellow,
            R.drawable.emoji_green, R.drawable.emoji_blue, R.drawable.emoji_purple};
    private final Context context;

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    public int getCount() { return emojiResIds.length; }

    public Object getItem(int position) { return emojiResIds[position]; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell gets all its settings reapplied, so no earlier image remains in it.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // This is 64 dp converted to pixels, so at density 2.0 a cell is 128 px square; the
        // padding of 8 below is in raw pixels.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new GridView.LayoutParams(size, size));
        imageView.setPadding(8, 8, 8, 8);
        imageView.setImageResource(emojiResIds[position]);
        return imageView;
    }
}
