// Stand-in for the Odnoklassniki SDK: hears how a request to the outside OK screens ended.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
