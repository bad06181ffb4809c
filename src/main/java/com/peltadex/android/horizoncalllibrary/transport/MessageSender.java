/*
 * Sends HTTP requests to the messaging server and turns the replies into ResponseCode values.
 * request builds the URL from the messaging_host and messaging_port resources and the encoded
 * query. It sends a GET, or a POST when a body is given, and reads the whole reply into a
 * Response. send posts a message from the stored UserExt. It then passes the reply through status,
 * which maps the reply text onto a ResponseCode. No state is shared between calls, but Session
 * must already hold a context.
 */
package com.peltadex.android.horizoncalllibrary.transport;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.messages.MessagePayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the messaging server (host and port from the messaging_host and messaging_port
 * settings) over HTTP.
 */
public class MessageSender {
    /**
     * Used only to tag the log entry written when a request throws.
     */
    private static final String TAG = MessageSender.class.getName();

    /**
     * Pairs a status with the raw reply bytes. When built by request, the body is never null: a
     * failure gives an empty array.
     */
    public static class Response {
        private final ResponseCode status;
        private final byte[] body;

        public Response(ResponseCode status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public ResponseCode getStatus() {
            return status;
        }

        public byte[] getBody() {
            return body;
        }
    }

    /**
     * Sends a data message from this user to userExt; the status is the one the server answers.
     */
    public static Response send(long userExt, MessagePayload payload, int type, int options) {
        // A LinkedHashMap keeps insertion order, so the query always reads from, to, type,
        // options, for example "?from=1001&to=2002&type=1&options=0".
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("from", String.valueOf(PreferenceReader.getLong(ChangeDeltaKey.UserExt)));
        params.put("to", String.valueOf(userExt));
        params.put("type", String.valueOf(type));
        params.put("options", String.valueOf(options));
        // The payload's data is the body, which makes this a POST whenever that data is non-null.
        Response response = request("/message", params, payload.getData());
        // Only the status is changed here. OK from the HTTP layer becomes whatever code the reply
        // text names, and the body is passed on as it came.
        return new Response(status(response), response.getBody());
    }

    /**
     * The status that the server's reply gives as its text; Error for a failed request.
     */
    public static ResponseCode status(Response response) {
        // A request that failed, or that got a non-2xx reply, already carries Error, so its body
        // is not parsed.
        if (response.getStatus() != ResponseCode.OK) {
            return response.getStatus();
        }
        // The reply is decoded with the platform charset and trimmed, so "0\n" matches the code
        // whose value is 0.
        String status = new String(response.getBody()).trim();
        // The first code whose value, written as text, equals the reply wins. Any other reply,
        // such as an empty body or "abc", gives Error.
        for (ResponseCode code : ResponseCode.values()) {
            if (String.valueOf(code.getValue()).equals(status)) {
                return code;
            }
        }
        return ResponseCode.Error;
    }

    /**
     * GET when body is null, else POST. A failed request or a reply other than 2xx gives Error.
     */
    public static Response request(String path, Map<String, String> params, byte[] body) {
        HttpURLConnection connection = null;
        try {
            Context context = Session.getContext();
            StringBuilder url = new StringBuilder("http://").append(context.getString(R.string.messaging_host))
                    .append(':').append(context.getString(R.string.messaging_port)).append(path);
            // With null or empty params the URL ends at the path, with no "?".
            if (params != null && !params.isEmpty()) {
                char separator = '?';
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Keys and values are form-encoded as UTF-8, so the comma-joined list of
                    // BaseAsyncTask's lookup goes out as "1%2C2". The separator switches to '&'
                    // after the first pair.
                    url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Timeouts of 10 s to connect and 30 s to read. When one expires, the IOException
            // handler below turns it into Error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Fixed-length streaming must be set before getOutputStream. It sends the exact
                // Content-Length and does not buffer the whole body.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For a GET this call is what sends the request. For either method it blocks until the
            // status line arrives.
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // A non-2xx reply is read from the error stream, which can be null when there is no
            // body; the null check below handles that case.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and with an 8192-byte buffer it never
                // returns 0, so the loop stops only at the end.
                while ((n = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            // Any 2xx reply is OK here, whatever its body says. Reading that body as a status is
            // left to status().
            return new Response(ok ? ResponseCode.OK : ResponseCode.Error, reply.toByteArray());
        } catch (IOException e) {
            Session.logError(TAG, "Request " + path + " failed", e);
            return new Response(ResponseCode.Error, new byte[0]);
        } finally {
            // The connection is still null when the failure happened before openConnection, for
            // example while the URL was being built.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
