/*
 * Builds content uris under one authority: getUri(n) appends n as the only path segment, so n=1
 * and n=2 give distinct uris.
 */
package com.renmeren.kaoba.afrag;

import android.net.Uri;

/**
 * Uris of the app's notifications through DataResolver. Uri 1 carries libs.
 */
public class UriMgr {

	public static final String AUTHORITY = "com.renmeren.kaoba";

	private static final UriMgr instance = new UriMgr();

	public static UriMgr getInstance() {
		return instance;
	}

	public Uri getUri(int n) {
		return Uri.parse("content://" + AUTHORITY + "/" + n);
	}
}
