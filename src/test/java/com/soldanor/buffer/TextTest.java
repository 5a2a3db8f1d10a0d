package com.soldanor.buffer;

import com.fasterxml.jackson.core.JsonProcessingException;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TextTest {

    @Test
    void lazyJsonParsesOnDemand() throws Exception {
        LazyJson json = new LazyJson("{\"a\":[1,2]}");
        assertEquals(2, json.getTree().get("a").get(1).asInt());
    }

    @Test
    void lazyJsonKeepsReportingAParseFailure() {
        LazyJson json = new LazyJson("{oops");
        assertThrows(JsonProcessingException.class, json::getTree);
        assertThrows(JsonProcessingException.class, json::getTree);
    }

    @Test
    void encodedStringPercentEncodesNonPrintableBytes() {
        EncodedString s = new EncodedString("a%\u00e9|b");
        assertEquals("a%25%C3%A9|b", new String(s.getUtf8Bytes(), StandardCharsets.US_ASCII));
        assertEquals("a%25%C3%A9|b", Text.encodeString("a%\u00e9|b"));
        assertEquals("a%\u00e9|b", new String(s.getRawBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void ringBufferSpillsIntoOverflowInOrder() {
        RingBuffer rb = new RingBuffer(2);
        for (int i = 1; i <= 4; i++) {
            rb.add(i);
        }
        for (int i = 1; i <= 4; i++) {
            assertEquals(i, rb.remove());
        }
        assertNull(rb.remove());
    }
}
