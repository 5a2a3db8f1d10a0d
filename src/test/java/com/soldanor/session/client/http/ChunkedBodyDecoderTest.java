package com.soldanor.session.client.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.soldanor.init.Logger;
import com.soldanor.session.client.SessionHandler;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ChunkedBodyDecoderTest {

    @Test
    void aBlockMayEndRightAfterTheLastChunkSize() throws Exception {
        SessionHandler request = new SessionHandler("POST / HTTP/1.1\r\nTransfer-Encoding: chunked", Logger.get("test"));
        ChunkedBodyDecoder decoder = new ChunkedBodyDecoder(request, "/");
        StringBuilder text = new StringBuilder();
        decoder.start(text, -1, 10);
        byte[] block = "3\r\nabc\r\n0\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(8, decoder.decode(block, 0, block.length, false));
        assertEquals(-1, decoder.decode(block, 8, block.length, false));
        assertEquals(2, decoder.decode(new byte[] { '\r', '\n' }, 0, 2, false));
        assertFalse(decoder.isLengthUnknown());
        assertEquals("abc", text.toString());
    }
}
