package com.soldanor.core;

/**
 * Status information attached to a notice sent to a client.
 */
public interface StatusInfo {
}
