/*
 * Minimal HttpsPostTask for tests: it posts the given object as the only element of a JSON array.
 * An object reply is kept in the public reply field and returns 1; an array reply returns 2 and is
 * not kept.
 */
package com.peltadex.android.horizoncalllibrary.rest;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Example HttpsPostTask: POSTs one object to https://<restful_host>:<activation_port><path>. */
public class ExamplePostTask extends HttpsPostTask {
	public JSONObject reply;
	private final JSONObject body;

	public ExamplePostTask(Activity activity, String path, JSONObject body) {
		super(activity, path, false);
		this.body = body;
	}

	@Override
	protected JSONArray buildBody() {
		return new JSONArray().put(body);
	}

	@Override
	protected int parseResponse(JSONObject reply) {
		this.reply = reply;
		return 1;
	}

	@Override
	protected int parseResponse(JSONArray reply) {
		return 2;
	}
}
