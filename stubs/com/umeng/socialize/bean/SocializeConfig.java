package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UMeng social's SocializeConfig (the SDK can't be had): the one list of sign-in
 * handlers, found again by their request code.
 */
public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();
	private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	/** Adds the handler, replacing one of the same class. */
	public synchronized void setSsoHandler(UMSsoHandler handler) {
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.get(i).getClass() == handler.getClass()) {
				handlers.set(i, handler);
				return;
			}
		}
		handlers.add(handler);
	}

	/** The handler for an activity result's request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : handlers) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}
}
