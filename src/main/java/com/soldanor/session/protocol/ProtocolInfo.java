package com.soldanor.session.protocol;

import java.nio.charset.Charset;

/**
 * The protocol of a request: the charsets of its input and output.
 */
public interface ProtocolInfo {

    Charset getInputCharset();

    Charset getOutputCharset();
}
