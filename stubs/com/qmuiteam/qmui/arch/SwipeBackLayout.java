package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for QMUI's arch module (not served): a container whose swipe-back gesture can be
 * switched off. Nothing here swipes.
 */
public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
        enableSwipeBack = enable;
    }
}
