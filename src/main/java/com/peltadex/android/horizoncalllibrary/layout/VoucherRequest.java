/*
 * Each call to send starts a new thread that opens a connection to the fixed URI, sets the given
 * headers, reads the whole response as UTF-8 and posts it as msg.obj. The cancelled flag, set from
 * the UI thread through cancel, and the activity's finishing state are checked only after the
 * read. A cancel therefore does not stop the transfer, only the delivery of its result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

/**
 * Sends the voucher to the top-up page on its own thread and hands the reply (null when the
 * request failed) to VoucherTopUpActivity.resultHandler, unless it was cancelled first.
 */
public class VoucherRequest {
    private static final String TAG = VoucherRequest.class.getName();
    private final Activity activity;
    private final URI uri;
    /**
     * volatile so that a cancel made on the UI thread is seen by the worker thread.
     */
    private volatile boolean cancelled = false;

    public VoucherRequest(VoucherTopUpActivity owner, Activity activity, URI uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void send(final Map<String, String> headers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                    // A null map sends the request with the connection's default headers only.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // The loop ends at end of stream, where read returns -1; read returns 0 only
                    // for an empty buffer, and this one holds 1024 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // An exception anywhere above leaves reply null, which ResultHandler shows as
                    // a network error.
                    reply = out.toString("UTF-8");
                } catch (Exception e) {
                    Session.logError(TAG, "Voucher request failed", e);
                }
                if (!cancelled && !activity.isFinishing()) {
                    Message msg = new Message();
                    msg.obj = reply;
                    VoucherTopUpActivity.resultHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
