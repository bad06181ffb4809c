package com.peltadex.android.horizoncalllibrary.enums;

/**
 * Receipts asked for by a data message; the values are bit flags.
 */
public enum ReceiptFlag {
    None(0),
    Ack(1),
    ReadReceipt(2);

    private final int value;

    ReceiptFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
