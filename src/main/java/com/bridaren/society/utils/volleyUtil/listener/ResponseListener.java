package com.bridaren.society.utils.volleyUtil.listener;

import com.android.volley.Response;

/** Gets a request's reply text, or its error. */
public interface ResponseListener extends Response.ErrorListener {
	void onResponse(Object response);
}
