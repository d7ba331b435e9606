package com;

import android.app.Dialog;
import android.content.Context;

// SKELETON: compile-only placeholder, to be completed.
public class StickerDialog extends Dialog {
    public StickerDialog(Context context) {
        super(context);
    }
}
