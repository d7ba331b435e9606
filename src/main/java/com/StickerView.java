package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

// SKELETON: compile-only placeholder, to be completed.
public class StickerView extends View {
    public StickerView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) { }

    public void setInEdit(boolean inEdit) { }

    public void setOperationListener(StickerListener listener) { }

    public interface StickerListener {
        void onRemove(StickerView stickerView);

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
