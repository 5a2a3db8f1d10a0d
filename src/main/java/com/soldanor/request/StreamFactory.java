/*
 * Factory that builds a Channel from a single info string.
 */
package com.soldanor.request;

public interface StreamFactory extends Factory {
    public Channel createStream(String info);
}
