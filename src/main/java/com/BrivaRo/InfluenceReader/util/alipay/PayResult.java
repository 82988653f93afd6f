/*
 * Keeps only the resultStatus and result values from the raw string and ignores other keys, such
 * as memo.
 */
package com.BrivaRo.InfluenceReader.util.alipay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	// 值取到后面紧跟 ";键={" 或结尾的 "}" 为止，值里可以有 ; 和 }
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// For resultStatus={9000};memo={a;b};result={x} the fields become 9000 and x. A repeated
		// key keeps its last value, and a null or empty input leaves both fields null.
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	/** 9000 成功，8000 处理中，其它为失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	/** 需要验签的同步返回信息 */
	public String getResult() {
		return result;
	}
}
