package com.soldanor.util;

import java.time.Instant;

public class TimeUtils {

    public static Instant fromMillis(long millis) {
        return Instant.ofEpochMilli(millis);
    }
}
