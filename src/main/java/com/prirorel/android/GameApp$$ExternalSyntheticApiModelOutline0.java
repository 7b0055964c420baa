package com.prirorel.android;

import android.app.NotificationChannel;
import android.view.WindowManager;

public final /* synthetic */ class GameApp$$ExternalSyntheticApiModelOutline0 {
    /**
     * Thin static wrappers; callers must check the API level first (26 for NotificationChannel, 28
     * for layoutInDisplayCutoutMode).
     */
    public static /* synthetic */ NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /* synthetic */ public static void m() {
    }

    /* synthetic */ public static void m(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
