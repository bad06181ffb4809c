package com.peltadex.android.horizoncalllibrary.model;

/**
 * A location: the coordinates as "lat;lon;zoom" (the uploader's content form) and the text sent
 * with them.
 */
public class GpsMessage extends ReceivedMessage {
	private final GpsCoordsField coords;

	public GpsMessage(String recipient, GpsCoordsField coords) {
		super(recipient, MessageType.GpsCoords);
		this.coords = coords;
		this.text = coords.getText();
	}

	public String getCoordinates() {
		return coords.getLatitude() + ";" + coords.getLongitude() + ";" + coords.getZoom();
	}
}
