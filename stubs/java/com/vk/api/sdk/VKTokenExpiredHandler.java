// Stand-in for the VK SDK: told when an API call finds no signed-in session.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
