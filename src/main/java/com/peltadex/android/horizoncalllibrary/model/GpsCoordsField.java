/*
 * Reads a location part from a little-endian buffer in the fixed order latitude, longitude, zoom,
 * text length, text. GpsMessage joins the first three as "lat;lon;zoom".
 */
package com.peltadex.android.horizoncalllibrary.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian: float latitude, float longitude, int zoom, int text length, text bytes.
 */
public class GpsCoordsField {
	private final float latitude;
	private final float longitude;
	private final int zoom;
	private final String text;

	public GpsCoordsField(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		this.latitude = in.getFloat();
		this.longitude = in.getFloat();
		this.zoom = in.getInt();
		// If the length prefix exceeds the remaining bytes, get throws BufferUnderflowException.
		byte[] textBytes = new byte[in.getInt()];
		in.get(textBytes);
		this.text = new String(textBytes);
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public int getZoom() {
		return zoom;
	}

	public String getText() {
		return text;
	}
}
