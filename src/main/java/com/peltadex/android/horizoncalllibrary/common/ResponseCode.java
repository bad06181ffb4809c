package com.peltadex.android.horizoncalllibrary.common;

/**
 * Status of a request to the messaging server.
 */
public enum ResponseCode {
    OK(0),
    KeepOpen(1),
    CloseSocket(2),
    Error(3);

    private final int value;

    ResponseCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
