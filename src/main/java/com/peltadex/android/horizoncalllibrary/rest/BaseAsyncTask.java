package com.peltadex.android.horizoncalllibrary.rest;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the app's async tasks. Subclasses override doInBackground; a task built with numbers
 * and no doInBackground of its own asks the messaging server which of them are registered users.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

	protected Long[] numbers;

	public BaseAsyncTask() {
	}

	public BaseAsyncTask(Long... numbers) {
		this.numbers = numbers;
	}

	/**
	 * Returns the numbers in order, each kept when registered and negated when not, or null when
	 * there are none or the server cannot be asked.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		if (numbers == null || numbers.length == 0) {
			return null;
		}
		Map<String, String> query = new HashMap<String, String>();
		query.put("numbers", TextUtils.join(",", numbers));
		MessageSender.Response response = MessageSender.request("/lookup", query, null);
		if (response.getStatus() != ResponseCode.OK) {
			return null;
		}
		Set<String> registered = new HashSet<String>(Arrays.asList(new String(response.getBody()).split(",")));
		long[] result = new long[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			result[i] = registered.contains(String.valueOf(numbers[i])) ? numbers[i] : -numbers[i];
		}
		return result;
	}
}
