package com;

import android.app.Dialog;
import android.content.Context;

/**
 * The plain dialog that the convert, split and sticker dialogs are made from; each caller sets its
 * own content, window and animation.
 */
public class StickerDialog extends Dialog {
    public StickerDialog(Context context) {
        super(context);
    }
}
