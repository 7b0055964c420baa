/*
 * A VK API command holding one wall post's settings, which onExecute turns into wall.post
 * parameters before returning post_id from the answer.
 */
package com.prirorel.android;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the message with its attachments (comma-separated) on a VK wall through wall.post. Owner id 0
 * means the signed-in user's own wall. The result is the new post's id.
 */
public class VKWallPostCommand extends ApiCommand<Integer> {
  private final String message;
  private final String attachments;
  private final int ownerId;
  private final boolean friendsOnly;
  private final boolean fromGroup;

  public VKWallPostCommand(String message, String attachments, int ownerId, boolean friendsOnly, boolean fromGroup) {
    this.message = message;
    this.attachments = attachments;
    this.ownerId = ownerId;
    this.friendsOnly = friendsOnly;
    this.fromGroup = fromGroup;
  }

  @Override
  public Integer onExecute(VKApiManager manager) throws Exception {
    Map<String, String> params = new HashMap<>();
    // Leaving owner_id out is what makes 0 mean the caller's own wall. Any other value, negative
    // included, is sent as its decimal text.
    if (ownerId != 0) {
      params.put("owner_id", String.valueOf(ownerId));
    }
    params.put("message", message);
    params.put("attachments", attachments);
    // Booleans go out as digits: friendsOnly true and fromGroup false send friends_only=1 and
    // from_group=0.
    params.put("friends_only", friendsOnly ? "1" : "0");
    params.put("from_group", fromGroup ? "1" : "0");

    return manager.call("wall.post", params).getInt("post_id");
  }
}
