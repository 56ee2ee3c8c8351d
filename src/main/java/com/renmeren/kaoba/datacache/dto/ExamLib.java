/*
 * Row of the lib table. newSize and offlineSize() divide bytes by 1024 twice, so 3623879 bytes
 * give about 3.46.
 */
package com.renmeren.kaoba.datacache.dto;

import java.io.Serializable;

/**
 * A question bank. Sizes are in bytes.
 */
public class ExamLib implements Serializable {

	public long lib_id;

	public String name;

	public long version;

	public long new_version;

	public long new_size;

	public long offlineSize;

	public boolean hasNewVersion() {
		// Strictly greater, so equal versions mean no update.
		return new_version > version;
	}

	/**
	 * In M.
	 */
	public float newSize() {
		return new_size / 1024f / 1024f;
	}

	/**
	 * In M.
	 */
	public float offlineSize() {
		return offlineSize / 1024f / 1024f;
	}
}
