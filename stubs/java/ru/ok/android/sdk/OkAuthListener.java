// Stand-in for the Odnoklassniki SDK: hears how the sign-in screen ended, cancel included.
package ru.ok.android.sdk;

public interface OkAuthListener extends OkListener {
    void onCancel(String error);
}
