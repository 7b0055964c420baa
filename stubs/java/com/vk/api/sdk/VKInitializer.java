// Stand-in for the VK SDK: gives VK the application context at start (androidx.startup, declared in the manifest).
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class VKInitializer implements Initializer<SharedPreferences> {
    @Override
    public SharedPreferences create(Context context) {
        return VK.initialize(context);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
