package com.peltadex.android.horizoncalllibrary.security;

import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request path or query: SHA-256 over the keys (terminal pins, then the user PIN when
 * given) and the text.
 */
public class RequestSigner {

	public static byte[] sign(String path, long... keys) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		for (long key : keys) {
			digest.update(BooleanUtils.longToBytes(key));
		}
		digest.update(path.getBytes(Charset.forName("UTF-8")));
		return digest.digest();
	}
}
