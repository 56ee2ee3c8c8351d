/*
 * Opens ChatActivity for a message feed, passing the feed's friend id as the friend_id extra that
 * the chat screen puts in its title.
 */
package com.renmeren.kaoba.message.chat.util;

import android.app.Activity;
import android.content.Intent;

import com.renmeren.kaoba.message.chat.ChatActivity;
import com.zhisland.improtocol.data.IMMsgFeed;

/**
 * Plain stand-in: opens the chat screen for the feed's friend; the IM chat server is not rebuilt.
 */
public class IMUIUtils {

	public static void openChat(Activity activity, IMMsgFeed feed) {
		activity.startActivity(new Intent(activity, ChatActivity.class)
				.putExtra("friend_id", feed.getFriend_id()));
	}
}
