package com.zhisland.lib.load;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zhisland.lib.data.DataObserver;
import com.zhisland.lib.data.DataResolver;

import java.util.concurrent.Callable;

/**
 * Small replacement for the outside load manager (not served by any registry): its loader runs
 * each job on a thread of its own, tells the job's type's observers the result through
 * DataResolver, then the job's listener on the main thread.
 */
public class ZHLoadManager {

	private static final String AUTHORITY = "com.zhisland.lib.load";

	private static final ZHLoadManager instance = new ZHLoadManager();

	private final Loader loader = new Loader();

	public static ZHLoadManager getInstance() {
		return instance;
	}

	public Loader getLoader() {
		return loader;
	}

	public static class Loader {

		Uri getUri(int type) {
			return Uri.parse("content://" + AUTHORITY + "/" + type);
		}

		public void registerObserver(DataObserver observer, int type) {
			DataResolver.getInstance().registerObserver(AUTHORITY, getUri(type), observer);
		}

		public Job run(final int type, final Callable<?> work) {
			final Job job = new Job();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Object result = work.call();
						DataResolver.getInstance().notifyChange(getUri(type), result);
						job.end(null);
					} catch (Exception e) {
						job.end(e);
					}
				}
			}).start();
			return job;
		}
	}

	public static class Job {

		private final Handler main = new Handler(Looper.getMainLooper());

		private IJobListener listener;

		private boolean ended;

		private Exception error;

		public synchronized void setJobListener(IJobListener listener) {
			this.listener = listener;
			if (ended) {
				tell();
			}
		}

		synchronized void end(Exception error) {
			this.ended = true;
			this.error = error;
			if (listener != null) {
				tell();
			}
		}

		private void tell() {
			final IJobListener l = listener;
			final Exception e = error;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (e == null) {
						l.onJobSuccess();
					} else {
						l.onJobFail(e);
					}
				}
			});
		}
	}
}
