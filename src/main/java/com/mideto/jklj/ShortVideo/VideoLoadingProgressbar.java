/*
 * Plain ProgressBar subclass; the Context-plus-AttributeSet constructor lets layouts inflate it by
 * its class name.
 */
package com.mideto.jklj.ShortVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner shown on a page while its video loads.
 */
public class VideoLoadingProgressbar extends ProgressBar {

    public VideoLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
