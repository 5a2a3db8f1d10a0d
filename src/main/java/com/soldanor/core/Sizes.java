package com.soldanor.core;

/**
 * Conversions of byte sizes and counters.
 */
public final class Sizes {

    private Sizes() {
    }

    /** @return the size of a buffer for the given chunk size, capped to the int range */
    public static int toBufferSize(long size) {
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /** @return the total byte count for the given count of sent bytes */
    public static long totalSize(long bytes) {
        return bytes;
    }

    /** @return the committed byte count for the given count of committed bytes */
    public static long committedSize(long bytes) {
        return bytes;
    }

    /** @return the given size capped to the int range */
    public static int toIntSize(long size) {
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /** @return the given size as a long */
    public static long toLongSize(int size) {
        return size;
    }
}
