/*
 * Holds one book row's four text fields, set and read unchecked.
 */
package com.yamin.reader.model;

/** Stand-in for the epub reader library's Book row (the library can't be had). */
public class Book {
	private String bookName;
	private String bookPath;
	private String bookSize;
	private String bookProgress;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getBookSize() {
		return bookSize;
	}

	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	public String getBookProgress() {
		return bookProgress;
	}

	public void setBookProgress(String bookProgress) {
		this.bookProgress = bookProgress;
	}
}
