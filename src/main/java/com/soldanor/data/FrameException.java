package com.soldanor.data;

/**
 * Failure in a received frame, delivered through SessionHandler.onFrame.
 */
public class FrameException extends Exception {
}
