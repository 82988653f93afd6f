package com.umeng.socialize.exception;

/** Stand-in for UMeng social's SocializeException (the SDK can't be had): a failed sign-in. */
public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
