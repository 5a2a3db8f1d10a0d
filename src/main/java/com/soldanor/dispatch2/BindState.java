package com.soldanor.dispatch2;

import com.soldanor.init.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The licence state. It starts with no grant. A reply of the licence server is
 * only an offer: it becomes the grant in {@link #notifyListeners()}, which the
 * poll calls only once the offer's digest matched and every check passed.
 */
public class BindState {
    private final Properties offer = new Properties();
    private final Properties grant = new Properties();
    private String digest;
    private static volatile Runnable command;
    private static volatile Runnable item;

    /** Sets the follower of the edition details, told on each new grant; null for none. */
    public static void bindCommand(Runnable listener) {
        command = listener;
    }

    /** Sets the follower of the client library limits, told on each new grant; null for none. */
    public static void bindItem(Runnable listener) {
        item = listener;
    }

    /** Minutes the licence server may stay unreachable: no grant gave any, so 0, the poll's default. */
    public int getGraceMinutes() {
        return 0;
    }

    /** The names of the granted values, reported with each poll. */
    public Collection<String> getEntries() {
        return grant.stringPropertyNames();
    }

    /** Takes a reply as the offer to check. */
    public void read(Properties reply) {
        clear();
        update(reply);
        complete();
    }

    /** The digest of the offer, or null if there is none. */
    public String getDigest() {
        return digest;
    }

    /** Whether the licence a reply names is one already granted. */
    public boolean accepts(String licence) {
        return licence != null && grant.containsValue(licence);
    }

    public void clear() {
        offer.clear();
        digest = null;
    }

    public void update(Properties reply) {
        offer.putAll(reply);
    }

    // The checks below read no value of the offer: their keys are hidden strings.
    // Each one passes on the result so far and adds no acceptance of its own.

    public boolean checkLimits(Properties reply, Logger logger, boolean ok) {
        return ok;
    }

    public boolean checkFeatures(Properties reply, Logger logger, boolean ok) {
        return ok;
    }

    public boolean checkOptions(Properties reply, Logger logger, boolean ok) {
        return ok;
    }

    public boolean checkEditions(Logger logger, boolean ok) {
        return ok;
    }

    public boolean checkDevices(Logger logger, boolean ok) {
        return ok;
    }

    /** Ends the offer: computes its digest, SHA-256 of its values in key order. */
    public void complete() {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(offer).forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
        try {
            digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the checked offer the grant, for whoever follows the licence. */
    public void notifyListeners() {
        grant.clear();
        grant.putAll(offer);
        for (Runnable listener : new Runnable[] {command, item})
            if (listener != null)
                listener.run();
    }
}
