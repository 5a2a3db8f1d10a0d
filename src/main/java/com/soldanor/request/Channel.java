package com.soldanor.request;

/**
 * A session or stream created by a {@link Factory}.
 */
public interface Channel {
}
