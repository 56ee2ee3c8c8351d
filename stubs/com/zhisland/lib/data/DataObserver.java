package com.zhisland.lib.data;

import android.net.Uri;
import android.os.Handler;

/**
 * Small replacement for the outside DataObserver (not served by any registry): onChange is
 * delivered through the handler it was built with.
 */
public abstract class DataObserver {

	private final Handler handler;

	public DataObserver(Handler handler) {
		this.handler = handler;
	}

	public abstract void onChange(Uri uri, Object data);

	void dispatchChange(final Uri uri, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onChange(uri, data);
			}
		});
	}
}
