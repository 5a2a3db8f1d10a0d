package com.soldanor.logback_bridge;

/** IP matcher service used by the appender. */
public interface IPMatchChecker {
}
