package com.soldanor.subscription;

/**
 * The codes sent to a client with a refused subscription or session request.
 */
public final class ErrorCodes {

    public static final int UNSUPPORTED_MODE = 1;
    public static final int FIELD_NOT_ALLOWED = 2;
    public static final int SCHEMA_NOT_FOUND = 3;
    public static final int RAW_MODE_NOT_ALLOWED = 4;
    public static final int ITEMS_NOT_AVAILABLE = 5;
    public static final int ITEMS_REJECTED_FOR_SCHEMA = 6;
    public static final int SCHEMA_NOT_AVAILABLE = 7;
    public static final int MODE_NOT_ALLOWED = 8;
    public static final int COMMAND_SCHEMA_NOT_ALLOWED = 9;
    public static final int SNAPSHOT_FREQUENCY_LIMITED = 10;
    public static final int ITEM_FREQUENCY_LIMITED = 11;
    public static final int PRIMARY_FIELD_MISSING = 12;
    public static final int SECONDARY_FIELD_MISSING = 13;
    public static final int BAD_REQUEST = 14;
    public static final int PROTOCOL_ERROR = 15;
    public static final int PROCESSING_ERROR = 16;
    public static final int NOT_ALLOWED = 17;
    public static final int NOT_SUPPORTED = 18;
    public static final int LIMIT_REACHED = 19;
    public static final int NOT_EXECUTED = 20;

    private ErrorCodes() {
    }
}
