package com.soldanor.dispatch.events;

/**
 * The state a session's control request ended in: its kind, code and message.
 */
public class ControlRequest {

    public enum Kind { STREAM, POLL, BIND, OTHER }

    private final Kind kind;
    public final int code;
    public final String message;

    public ControlRequest(Kind kind, int code, String message) {
        this.kind = kind;
        this.code = code;
        this.message = message;
    }

    public boolean isStream() {
        return kind == Kind.STREAM;
    }

    public boolean isPoll() {
        return kind == Kind.POLL;
    }

    public boolean isBind() {
        return kind == Kind.BIND;
    }
}
