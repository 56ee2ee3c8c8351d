package com.zhisland.lib.data;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small replacement for the outside DataResolver (not served by any registry): observers
 * registered by uri hear every notifyChange at that uri.
 */
public class DataResolver {

	private static final DataResolver instance = new DataResolver();

	private final Map<Uri, List<DataObserver>> observers = new HashMap<Uri, List<DataObserver>>();

	public static DataResolver getInstance() {
		return instance;
	}

	public synchronized void registerObserver(String authority, Uri uri, DataObserver observer) {
		List<DataObserver> list = observers.get(uri);
		if (list == null) {
			list = new ArrayList<DataObserver>();
			observers.put(uri, list);
		}
		list.add(observer);
	}

	public synchronized void unregisterObserver(DataObserver observer) {
		for (List<DataObserver> list : observers.values()) {
			list.remove(observer);
		}
	}

	public synchronized void notifyChange(Uri uri, Object data) {
		List<DataObserver> list = observers.get(uri);
		if (list != null) {
			for (DataObserver observer : list) {
				observer.dispatchChange(uri, data);
			}
		}
	}
}
