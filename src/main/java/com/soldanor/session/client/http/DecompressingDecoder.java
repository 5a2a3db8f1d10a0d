package com.soldanor.session.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates a deflated body; the inflater is ended on close.
 */
public class DecompressingDecoder extends InflaterInputStream {

    public DecompressingDecoder(ChunkedBodyDecoder owner, InputStream in, Inflater inflater, int size) {
        super(in, inflater, size);
    }

    @Override
    public void close() throws IOException {
        super.close();
        inf.end();
    }
}
