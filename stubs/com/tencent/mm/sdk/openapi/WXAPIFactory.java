package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Plain billing stand-in for the WeChat SDK (the SDK can't be had; no payment is made). sendReq
 * of a PayReq starts the app's own <package>.wxapi.WXPayEntryActivity with the answer, which
 * handleIntent there passes to onResp. The answer is UNPAID: -1 (failed) for a request without
 * appId/prepayId, else -2 (cancelled) — unless a test called setNextPaid(true) first, which makes
 * the next answer 0 (paid) once.
 */
public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxapi_stand_in_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
	private static volatile boolean nextPaid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	/** For tests only: the next pay answer is paid (0). */
	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	private static final class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			int errCode = nextPaid ? 0 : TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.prepayId) ? -1 : -2;
			nextPaid = false;
			Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
					.putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, errCode);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}
	}
}
