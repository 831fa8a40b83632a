// Stands in for Firebase's FirebaseDatabase: one in-memory JSON tree per process (no server).
// Listeners are told of changes asynchronously on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /**
     * Values pass through Gson, so Gson's field rules decide the JSON keys, unlike Firebase, which
     * maps objects through public fields, getters and setters and its own annotations.
     */
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private Node root = new Node();
    private final List<Reg> regs = new ArrayList<>();
    private long lastPushId;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Keys of equal length that grow with time and a counter, so later pushes sort after. */
    synchronized String nextPushKey() {
        // Keys here are a dash and 19 digits: a clock of 5 ms gives "-0000000000000005000", and a
        // second push in that instant gives "-0000000000000005001". Firebase's push keys are 20
        // characters of timestamp and random characters.
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format(Locale.US, "-%019d", lastPushId);
    }

    /** Stores value (null removes) at path and queues the events it causes. */
    synchronized void set(String path, JsonElement value) {
        List<Reg> hit = new ArrayList<>();
        List<JsonElement> before = new ArrayList<>();
        for (Reg r : regs) {
            if (related(r.ref.path, path)) {
                hit.add(r);
                before.add(read(r.ref.path));
            }
        }
        write(path, value);
        for (int i = 0; i < hit.size(); i++) {
            Reg r = hit.get(i);
            notify(r, before.get(i), read(r.ref.path), false);
        }
    }

    synchronized void addListener(String path, Object listener, boolean child) {
        Reg r = new Reg(new DatabaseReference(this, path), listener, child);
        regs.add(r);
        notify(r, null, read(path), true);
    }

    synchronized void removeListener(String path, Object listener, boolean child) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.listener == listener && r.child == child && r.ref.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void notify(final Reg r, JsonElement old, JsonElement now, boolean initial) {
        if (!r.child) {
            if (initial || !Objects.equals(old, now)) {
                final DataSnapshot s = new DataSnapshot(r.ref, now);
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(s));
            }
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        JsonObject o = children(old);
        JsonObject n = children(now);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!n.has(e.getKey())) {
                final DataSnapshot s = new DataSnapshot(r.ref.child(e.getKey()), e.getValue());
                post(r, () -> l.onChildRemoved(s));
            }
        }
        String prev = null;
        for (Map.Entry<String, JsonElement> e : n.entrySet()) {
            final DataSnapshot s = new DataSnapshot(r.ref.child(e.getKey()), e.getValue());
            final String p = prev;
            JsonElement was = o.get(e.getKey());
            if (was == null) {
                post(r, () -> l.onChildAdded(s, p));
            } else if (!was.equals(e.getValue())) {
                post(r, () -> l.onChildChanged(s, p));
            }
            prev = e.getKey();
        }
    }

    private static void post(final Reg r, final Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) {
                call.run();
            }
        });
    }

    private static JsonObject children(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** True when one path is at or below the other. */
    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b)
                || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A fresh copy of the value at path, or null when there is none. */
    private JsonElement read(String path) {
        Node n = root;
        for (String s : segments(path)) {
            n = n.kids.get(s);
            if (n == null) {
                return null;
            }
        }
        return n.leaf == null && n.kids.isEmpty() ? null : n.toJson();
    }

    private void write(String path, JsonElement value) {
        Node node = Node.of(value);
        String[] segs = segments(path);
        if (segs.length == 0) {
            root = node != null ? node : new Node();
            return;
        }
        Node n = root;
        if (node != null) {
            for (int i = 0; i < segs.length - 1; i++) {
                n.leaf = null;
                Node next = n.kids.get(segs[i]);
                if (next == null) {
                    next = new Node();
                    n.kids.put(segs[i], next);
                }
                n = next;
            }
            n.leaf = null;
            n.kids.put(segs[segs.length - 1], node);
            return;
        }
        Node[] chain = new Node[segs.length];
        for (int i = 0; i < segs.length; i++) {
            chain[i] = n;
            n = n.kids.get(segs[i]);
            if (n == null) {
                return;
            }
        }
        // Remove the node, then any parents it leaves empty.
        for (int i = segs.length - 1; i >= 0; i--) {
            chain[i].kids.remove(segs[i]);
            if (!chain[i].kids.isEmpty()) {
                break;
            }
        }
    }

    /** A tree node: a leaf value (primitive or array) or children ordered by key. */
    private static final class Node {
        JsonElement leaf;
        /**
         * Keys sort as plain strings, so "10" comes before "9"; Firebase puts keys that parse as
         * 32-bit integers first, in numeric order.
         */
        final TreeMap<String, Node> kids = new TreeMap<>();

        static Node of(JsonElement e) {
            if (e == null || e.isJsonNull()) {
                return null;
            }
            Node n = new Node();
            // Arrays are stored whole as one leaf here, whereas Firebase stores a list as children
            // keyed "0", "1" and so on, which child paths and child events can reach.
            if (!e.isJsonObject()) {
                n.leaf = e.deepCopy();
                return n;
            }
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Node kid = of(c.getValue());
                if (kid != null) {
                    n.kids.put(c.getKey(), kid);
                }
            }
            return n.kids.isEmpty() ? null : n;
        }

        JsonElement toJson() {
            if (leaf != null) {
                return leaf.deepCopy();
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Node> e : kids.entrySet()) {
                o.add(e.getKey(), e.getValue().toJson());
            }
            return o;
        }
    }

    private static final class Reg {
        final DatabaseReference ref;
        final Object listener;
        final boolean child;
        volatile boolean active = true;

        Reg(DatabaseReference ref, Object listener, boolean child) {
            this.ref = ref;
            this.listener = listener;
            this.child = child;
        }
    }
}
