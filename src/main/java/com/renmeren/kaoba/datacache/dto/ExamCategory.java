/*
 * Holds a category's id and title; CategoryActivity uses id -1 for its 最热 tab.
 */
package com.renmeren.kaoba.datacache.dto;

public class ExamCategory {

	public long categoryId;

	public String title;

	public ExamCategory(long categoryId, String title) {
		this.categoryId = categoryId;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
