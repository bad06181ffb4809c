/*
 * Minimal HttpRestTask for tests: it requests the path given at construction. An object reply is
 * kept in reply and returns 1; an array reply returns 2 and is not kept.
 */
package com.peltadex.android.horizoncalllibrary.rest;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Example HttpRestTask: a GET of https://<media_server><path>, keeping the object it answers. */
public class ExampleRestTask extends HttpRestTask {
	public JSONObject reply;
	private final String path;

	public ExampleRestTask(Activity activity, String path) {
		super(activity, false);
		this.path = path;
	}

	@Override
	protected String buildUrlPath() {
		return path;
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
