package com.soldanor.metadata;

/** Reads the flags of an adapter set. */
public final class FlagReader {

    /** Whether the flag value marks the set's own metadata provider: "true". */
    public static boolean isMetadataFlag(String flagValue) {
        return Boolean.parseBoolean(flagValue);
    }
}
