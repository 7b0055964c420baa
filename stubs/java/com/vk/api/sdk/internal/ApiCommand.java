// Stand-in for the VK SDK: an API command; VK.execute runs onExecute with the manager that performs its method calls.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;

public abstract class ApiCommand<T> {
    public abstract T onExecute(VKApiManager manager) throws Exception;
}
