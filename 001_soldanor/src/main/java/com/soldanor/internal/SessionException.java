package com.soldanor.internal;

/**
 * Checked failure of a session operation (attach, open, flush, sendPing).
 */
public class SessionException extends Exception {
}
