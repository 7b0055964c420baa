// Stand-in for the Facebook SDK: a successful login; the token is AccessToken's current one.
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
