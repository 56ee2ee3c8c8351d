package com.zhisland.improtocol.data;

/**
 * Stand-in for the IM protocol's message feed (outside code, not served by any registry): only
 * the friend id that opening a chat needs.
 */
public class IMMsgFeed {

	private long friend_id;

	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}
}
