package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;
import com.soldanor.util.AsciiString;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RopeTest {

    private static Rope rope(String... parts) {
        Rope r = new Rope();
        for (String p : parts) {
            r.append(p.toCharArray());
        }
        return r;
    }

    private static List<String> pieces(Splitter s) {
        List<String> out = new ArrayList<>();
        while (s.hasNext()) {
            out.add(s.next().flatten().toString());
        }
        return out;
    }

    @Test
    void appendedChunksReadBackAsOneText() {
        Rope r = rope("hello ", "big ", "world");
        assertEquals(15, r.length());
        assertEquals("hello big world", r.flatten().toString());
        assertEquals("big wor", r.substring(6, 13).flatten().toString());
        assertEquals("g world", r.suffix(8).flatten().toString());
    }

    @Test
    void searchesAcrossChunkBoundaries() {
        Rope r = rope("hello ", "big ", "world");
        assertEquals(3, r.indexOf("lo bi"));
        assertEquals(10, r.indexOf('w', 0));
        assertEquals(-1, r.indexOf('z', 0));
        assertEquals(-1, r.indexOf("bigger"));
        assertTrue(r.startsWith("hello bi"));
        assertFalse(r.startsWith("hello bo"));
    }

    @Test
    void prefixRemovesTheCharsItReturns() {
        Rope r = rope("hello ", "big ", "world");
        TextSequence head = r.prefix(8);
        assertEquals("hello bi", head.flatten().toString());
        assertEquals("g world", r.flatten().toString());
        r.dropFirst(3);
        assertEquals("orld", r.flatten().toString());
    }

    @Test
    void splitSkipsEmptyPiecesWhateverTheChunking() {
        assertEquals(List.of("a", "bc", "d"), pieces(rope(",a,,b", "c,", "d,").split(',')));
        assertEquals(List.of("a", "bc", "d"), pieces(rope(",a,,bc,d,").split(',')));
        assertFalse(new Rope().split(',').hasNext());
    }

    @Test
    void flatTextSplitsAtEverySeparator() {
        assertEquals(List.of("PROXY", "TCP4", "", "1"), pieces(AsciiString.of("PROXY TCP4  1").split(' ')));
    }

    @Test
    void appendRangeAndAppendRopeKeepTheOrder() {
        Rope r = new Rope();
        r.appendRange("xxabcxx".toCharArray(), 2, 3);
        r.appendRope(rope("de", "f"));
        assertEquals("abcdef", r.flatten().toString());
        StringBuilder sink = new StringBuilder();
        r.writeTo(sink::append);
        assertEquals("abcdef", sink.toString());
    }

    @Test
    void appendedRopeKeepsItsOwnStart() {
        Rope tail = new Rope();
        tail.appendRange("xyz".toCharArray(), 1, 2);
        Rope r = rope("ab");
        r.appendRope(tail);
        assertEquals("abyz", r.flatten().toString());
        Rope empty = new Rope();
        Rope part = new Rope();
        part.appendRange("hello".toCharArray(), 1, 3);
        empty.appendRope(part);
        assertEquals("ell", empty.flatten().toString());
    }
}
