/*
 * Titles the screen with the friend_id extra as text, or 0 when the extra is absent.
 */
package com.renmeren.kaoba.message.chat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The chat with a friend: shows the friend id. The IM chat server is not in this code.
 */
public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(String.valueOf(getIntent().getLongExtra("friend_id", 0)));
	}
}
