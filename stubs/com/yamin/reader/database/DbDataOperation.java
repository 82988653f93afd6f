package com.yamin.reader.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.yamin.reader.model.Book;

/**
 * Stand-in for the epub reader library's DbDataOperation (the library can't be had): book rows
 * kept by BookContentProvider, values bound as parameters.
 */
public class DbDataOperation {
	private static final Uri BOOK_INFO = Uri.parse("content://com.yamin.reader.BookContentProvider/"
			+ BookContentProvider.TABLE);

	/** The first row whose column (e.g. "book_name") equals value, or null. */
	public static Book queryBook(ContentResolver resolver, String column, String value) {
		Cursor c = resolver.query(BOOK_INFO, null, '"' + column + "\"=?", new String[] { value }, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Book book = new Book();
			book.setBookName(c.getString(c.getColumnIndexOrThrow("book_name")));
			book.setBookPath(c.getString(c.getColumnIndexOrThrow("book_path")));
			book.setBookSize(c.getString(c.getColumnIndexOrThrow("book_size")));
			book.setBookProgress(c.getString(c.getColumnIndexOrThrow("book_progress")));
			return book;
		} finally {
			c.close();
		}
	}

	public static void insertToBookInfo(ContentResolver resolver, Book book) {
		ContentValues values = new ContentValues();
		values.put("book_name", book.getBookName());
		values.put("book_path", book.getBookPath());
		values.put("book_size", book.getBookSize());
		values.put("book_progress", book.getBookProgress());
		resolver.insert(BOOK_INFO, values);
	}
}
