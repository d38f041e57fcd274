package com.w38s.ui;

import android.content.Context;
import android.widget.Toast;

import com.w38s.utils.ToastFactory;

/**
 * Shows a message in the default toast style, for a long time when longDuration is set.
 */
public class AppToast {

    public static void show(Context context, String text, boolean longDuration) {
        ToastFactory.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, ToastFactory.STYLE_DEFAULT).show();
    }
}
