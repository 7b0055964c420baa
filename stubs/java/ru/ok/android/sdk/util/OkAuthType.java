// Stand-in for the Odnoklassniki SDK: which way of signing in a request allows.
package ru.ok.android.sdk.util;

public enum OkAuthType {
    /**
     * Only ANY is declared here, unlike the Odnoklassniki SDK, whose enum also has other sign-in
     * types.
     */
    ANY
}
