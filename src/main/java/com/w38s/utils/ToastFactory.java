package com.w38s.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts. STYLE_DEFAULT is the platform's own look.
 */
public class ToastFactory {

    public static final int STYLE_DEFAULT = 0;

    public static Toast makeText(Context context, String text, int duration, int style) {
        return Toast.makeText(context, text, duration);
    }
}
