package com.zhisland.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Small replacement for the outside image loader (not served by any registry): shows the default
 * image, then downloads and decodes the url off the main thread and shows it on the main thread.
 */
public class ImageWorkFactory {

	private static final ImageWorker worker = new ImageWorker();

	public static ImageWorker getImageWorker() {
		return worker;
	}

	public static class ImageWorker {

		public void loadImage(final String url, final ImageView view, int defaultRes) {
			view.setImageResource(defaultRes);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final Bitmap bitmap;
						try (InputStream in = new URL(url).openStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
						main.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
