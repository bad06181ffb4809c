package com.peltadex.android.horizoncalllibrary;

/**
 * What a metadata request asks the recipient to send back.
 */
public enum MetaDataType {
    PictureAndFriendlyName((byte) 3);

    private final byte value;

    MetaDataType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
