package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.markusbernhardt.proxy.util.Logger;

import org.junit.jupiter.api.Test;

class LogLevelMapTest {

    @Test
    void mapsEveryProxyLevel() {
        assertEquals(1, LogLevelMap.ordinalMap[Logger.LogLevel.ERROR.ordinal()]);
        assertEquals(2, LogLevelMap.ordinalMap[Logger.LogLevel.WARNING.ordinal()]);
        assertEquals(3, LogLevelMap.ordinalMap[Logger.LogLevel.INFO.ordinal()]);
        assertEquals(4, LogLevelMap.ordinalMap[Logger.LogLevel.TRACE.ordinal()]);
        assertEquals(5, LogLevelMap.ordinalMap[Logger.LogLevel.DEBUG.ordinal()]);
    }
}
