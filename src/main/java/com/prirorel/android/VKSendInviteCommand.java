/*
 * A one-shot VK API command. The constructor's user and text become user_id, text and type=invite
 * parameters. onExecute, run by the VK SDK, calls apps.sendRequest and reads request_id from the
 * answer. Exceptions from the call are not caught here.
 */
package com.prirorel.android;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an app invite with the text to the VK user through apps.sendRequest. The result is the
 * request's id.
 */
public class VKSendInviteCommand extends ApiCommand<Integer> {
  private final int userId;
  private final String text;

  public VKSendInviteCommand(int userId, String text) {
    this.userId = userId;
    this.text = text;
  }

  @Override
  public Integer onExecute(VKApiManager manager) throws Exception {
    Map<String, String> params = new HashMap<>();
    params.put("user_id", String.valueOf(userId));
    params.put("text", text);
    params.put("type", "invite");

    return manager.call("apps.sendRequest", params).getInt("request_id");
  }
}
