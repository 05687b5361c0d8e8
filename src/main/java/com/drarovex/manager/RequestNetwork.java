/*
 * Declares the success and error callback types. The constructor takes an activity and stores
 * nothing, so an instance holds no state.
 */
package com.drarovex.manager;

import android.app.Activity;

import java.util.HashMap;

public class RequestNetwork {

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}

	public RequestNetwork(Activity activity) {
	}
}
