// Stands in for the messaging server (the host that transport.MessageSender talks to): data
// messages, group requests and invitation replies, sticker files, contact look-ups, caller ids,
// calls placed, call digits and balances, over HTTP on this machine.
package com.peltadex.android.horizoncalllibrary.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One stand-in per process; start(port) begins with empty state. Status replies carry the
 * ResponseCode value as text: 0 (OK) with HTTP 200, 3 (Error) with HTTP 400 or 404.
 */
public class MessagingStandIn {
    static final String OK = "0";
    static final String ERROR = "3";
    static final int EMAIL_TO = 3;

    private static HttpServer server;
    private static ExecutorService pool;
    private static final Set<Long> users = new HashSet<>();
    private static final Map<Long, List<byte[]>> messages = new HashMap<>();
    private static final Map<String, Set<Long>> groups = new HashMap<>();
    private static final List<String> replies = new ArrayList<>();
    private static final Map<String, byte[]> stickers = new HashMap<>();
    private static final Map<Long, String> callerIds = new HashMap<>();
    private static final Map<Long, Float> balances = new HashMap<>();
    private static final StringBuilder digits = new StringBuilder();
    private static final List<String> calls = new ArrayList<>();

    /** Starts with empty state. */
    public static synchronized void start(int port) throws IOException {
        stop();
        users.clear();
        messages.clear();
        groups.clear();
        replies.clear();
        stickers.clear();
        callerIds.clear();
        balances.clear();
        digits.setLength(0);
        calls.clear();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "messaging-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", MessagingStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static synchronized void addUser(long ext) {
        users.add(ext);
    }

    /** The payload bytes held for ext, oldest first. */
    public static synchronized List<byte[]> messagesFor(long ext) {
        List<byte[]> held = messages.get(ext);
        return held == null ? new ArrayList<>() : new ArrayList<>(held);
    }

    public static synchronized Set<Long> groupMembers(String group) {
        Set<Long> members = groups.get(group);
        return members == null ? new LinkedHashSet<>() : new LinkedHashSet<>(members);
    }

    /** Invitation replies in arrival order, each "group:from:accept". */
    public static synchronized List<String> replies() {
        return new ArrayList<>(replies);
    }

    public static synchronized void setSticker(String id, byte[] bytes) {
        stickers.put(id, bytes);
    }

    public static synchronized void setCallerId(long ext, String number) {
        callerIds.put(ext, number);
    }

    public static synchronized void setBalance(long ext, float balance) {
        balances.put(ext, balance);
    }

    public static synchronized String digits() {
        return digits.toString();
    }

    /** The numbers called, in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean post = "POST".equals(exchange.getRequestMethod());
            String path = exchange.getRequestURI().getPath();
            synchronized (MessagingStandIn.class) {
                if (post && path.equals("/message")) {
                    message(exchange, q, body);
                } else if (post && path.equals("/group")) {
                    group(exchange, q);
                } else if (post && path.equals("/group/reply")) {
                    reply(exchange, q);
                } else if (!post && path.equals("/sticker")) {
                    byte[] sticker = stickers.get(q.get("id"));
                    if (sticker == null) {
                        send(exchange, 404, ERROR.getBytes());
                    } else {
                        send(exchange, 200, sticker);
                    }
                } else if (!post && path.equals("/lookup")) {
                    StringBuilder found = new StringBuilder();
                    for (String n : q.getOrDefault("numbers", "").split(",")) {
                        if (!n.isEmpty() && users.contains(Long.parseLong(n.trim()))) {
                            found.append(found.length() > 0 ? "," : "").append(n.trim());
                        }
                    }
                    send(exchange, 200, found.toString().getBytes());
                } else if (!post && path.equals("/callerid")) {
                    send(exchange, 200, callerIds.getOrDefault(Long.parseLong(q.get("ext")), "").getBytes());
                } else if (post && path.equals("/call")) {
                    String number = q.getOrDefault("number", "");
                    if (!number.matches("[0-9*#]+")) {
                        send(exchange, 400, ERROR.getBytes());
                    } else {
                        calls.add(number);
                        send(exchange, 200, OK.getBytes());
                    }
                } else if (post && path.equals("/dtmf")) {
                    String digit = q.getOrDefault("digit", "");
                    if (digit.length() != 1 || "0123456789*#".indexOf(digit.charAt(0)) < 0) {
                        send(exchange, 400, ERROR.getBytes());
                    } else {
                        digits.append(digit);
                        send(exchange, 200, OK.getBytes());
                    }
                } else if (!post && path.equals("/balance")) {
                    Float balance = balances.get(Long.parseLong(q.get("ext")));
                    send(exchange, 200, (balance == null ? "0" : balance.toString()).getBytes());
                } else {
                    send(exchange, 404, ERROR.getBytes());
                }
            }
        } catch (RuntimeException e) {
            // Missing or non-numeric parameters.
            send(exchange, 400, ERROR.getBytes());
        }
    }

    private static void message(HttpExchange exchange, Map<String, String> q, byte[] body) throws IOException {
        Long.parseLong(q.get("from"));
        long to = Long.parseLong(q.get("to"));
        int type = Integer.parseInt(q.get("type"));
        // A group is a recipient too: its messages are kept under the group's id. E-mail is relayed:
        // an EmailTo message goes to ext 0 and is kept there.
        boolean email = to == 0 && type == EMAIL_TO;
        if (!email && !users.contains(to) && !groups.containsKey(String.valueOf(to))) {
            send(exchange, 404, ERROR.getBytes());
        } else if (!wellFormed(body, type)) {
            send(exchange, 400, ERROR.getBytes());
        } else {
            messages.computeIfAbsent(to, k -> new ArrayList<>()).add(body);
            send(exchange, 200, OK.getBytes());
        }
    }

    /**
     * Version 2 (or 0, whose lengths count the 5-byte part header), a part count, then exactly
     * that many parts filling the body; the first part is of the type the message is sent as.
     */
    static boolean wellFormed(byte[] body, int type) {
        if (body.length < 2 || (body[0] != 0 && body[0] != 2)) {
            return false;
        }
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int offset = in.get() == 0 ? -5 : 0;
        int count = in.get() & 0xFF;
        for (int i = 0; i < count; i++) {
            if (in.remaining() < 5) {
                return false;
            }
            byte partType = in.get();
            int length = in.getInt() + offset;
            if (length < 0 || length > in.remaining() || (i == 0 && partType != (byte) type)) {
                return false;
            }
            in.position(in.position() + length);
        }
        return count > 0 && !in.hasRemaining();
    }

    private static void group(HttpExchange exchange, Map<String, String> q) throws IOException {
        String action = q.get("action");
        String group = q.get("group");
        Long.parseLong(q.get("from"));
        List<Long> members = new ArrayList<>();
        for (String m : q.getOrDefault("members", "").split(",")) {
            if (!m.trim().isEmpty()) {
                members.add(Long.parseLong(m.trim()));
            }
        }
        if (group == null || group.isEmpty() || action == null) {
            send(exchange, 400, ERROR.getBytes());
        } else if (action.startsWith("Add")) {
            groups.computeIfAbsent(group, k -> new LinkedHashSet<>()).addAll(members);
            send(exchange, 200, OK.getBytes());
        } else if (action.startsWith("Remove") && groups.containsKey(group)) {
            groups.get(group).removeAll(members);
            send(exchange, 200, OK.getBytes());
        } else {
            send(exchange, 400, ERROR.getBytes());
        }
    }

    private static void reply(HttpExchange exchange, Map<String, String> q) throws IOException {
        String group = q.get("group");
        long from = Long.parseLong(q.get("from"));
        String accept = q.get("accept");
        if (group == null || group.isEmpty() || !("true".equals(accept) || "false".equals(accept))) {
            send(exchange, 400, ERROR.getBytes());
            return;
        }
        replies.add(group + ":" + from + ":" + accept);
        if (accept.equals("true")) {
            groups.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(from);
        } else if (groups.containsKey(group)) {
            groups.get(group).remove(from);
        }
        send(exchange, 200, OK.getBytes());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
