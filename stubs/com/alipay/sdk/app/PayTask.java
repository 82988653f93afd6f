package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plain billing stand-in for Alipay's PayTask (the SDK can't be had; no payment is made). pay
 * answers UNPAID, resultStatus 6001 (cancelled) — unless a test called setNextPaid(true) first,
 * which makes the next answer 9000 (paid) once.
 */
public class PayTask {
	private static volatile boolean nextPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay answer is paid (9000). */
	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	/** Blocking in the real SDK (call it off the main thread); answers at once here. */
	public String pay(String payInfo) {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid ? "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={payment cancelled};result={}";
	}
}
