package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's DbException (the library can't be had): a checked failure of a DbUtils
 * call.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
