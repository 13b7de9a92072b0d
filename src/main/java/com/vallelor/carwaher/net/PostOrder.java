/*
 * Hands the URL straight to PostGet.executePost and returns its reply unchanged, so the same
 * timeouts and empty-string failure rules apply.
 */
package com.vallelor.carwaher.net;

import com.vallelor.carwaher.parse.PostGet;

/**
 * 向服务器提交充值订单，返回服务器的应答（含order_number的JSON）
 * 
 * The same request as PostGet: the parameters in the URL, the reply body back, "" on failure.
 * Call it on a worker thread.
 */
public class PostOrder {

	public static String executePost(String url) {
		return PostGet.executePost(url);
	}
}
