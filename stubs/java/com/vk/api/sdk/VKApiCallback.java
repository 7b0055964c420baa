// Stand-in for the VK SDK: hears how a command run by VK.execute ended.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
