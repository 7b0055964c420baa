// Stand-in for the VK SDK: performs an API method call for a command against the session VK keeps.
// wall.post and apps.sendRequest answer with a new id from the stand-in's own counter.
package com.vk.api.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import com.vk.api.sdk.auth.VKAccessToken;

import org.json.JSONObject;

import java.util.Map;

public class VKApiManager {
    VKApiManager() {
    }

    public JSONObject call(String method, Map<String, String> params) throws Exception {
        // No network request is made here, where the real manager sends the call over HTTP to the
        // VK API and returns its response.
        Log.i(VK.TAG, "call " + method + " " + params);
        VKAccessToken session = VK.getSession();
        if (session == null) {
            VK.tokenExpired();
            throw new Exception("VK API error 5: " + method + ": user authorization failed, no session");
        }
        String idName;
        if (method.equals("wall.post")) {
            idName = "post_id";
        } else if (method.equals("apps.sendRequest")) {
            idName = "request_id";
        } else {
            throw new Exception("VK API error 3: unknown method " + method);
        }
        SharedPreferences prefs = VK.getPrefs();
        int id = prefs.getInt("last_" + idName, 0) + 1;
        prefs.edit().putInt("last_" + idName, id).commit();
        Log.i(VK.TAG, method + " by user " + session.getUserId() + ": " + idName + " " + id);
        return new JSONObject().put(idName, id);
    }
}
