package com.soldanor.buffer;

/**
 * Receives the chunks of a text written by {@link Rope#writeTo(TextSink)}.
 */
public interface TextSink {

	void write(char[] chars);
}
