package com.soldanor.delivery.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soldanor.buffer.StringText;
import com.soldanor.init.Logger;

import org.junit.jupiter.api.Test;

class TextDiffTest
{
    private final TextDiff diff = TextDiff.getInstance();

    private final Logger log = Logger.get("test");

    private void roundTrip(String s1, String s2)
    {
        String delta = diff.computeDiff(new StringText(s1), new StringText(s2), null, log);
        assertNotNull(delta);
        assertEquals(s2, diff.applyDelta(delta, s1));
    }

    @Test
    void deltaTurnsFirstStringIntoSecond()
    {
        roundTrip("the quick brown fox jumps over the lazy dog", "the quick red fox jumped over a lazy dog!");
        roundTrip("abc", "abX");
        roundTrip("Xabc", "abc");
        roundTrip("same text here", "same text here");
        roundTrip("", "all new");
        roundTrip("all gone", "");
    }

    @Test
    void encoderWritesNumbersInBase26WithLowerCaseLastDigit()
    {
        DeltaEncoder w = new DeltaEncoder(null);
        w.copy(27);
        w.add("xy");
        w.delete(3);
        // copy 27 = "Bb", add 2 = "c" + text, delete 3 = "d"
        assertEquals("Bbcxyd", w.build());
        assertEquals("abcdefghijklmnopqrstuvwxyz0xy4", new DeltaDecoder("Bbcxydb", "abcdefghijklmnopqrstuvwxyz01234").decode());
    }

    @Test
    void truncatedDeltaEndsTheOutput()
    {
        // only a copy count: the input ends before the add and skip counts
        assertEquals("ab", new DeltaDecoder("c", "abcdef").decode());
        assertEquals("", new DeltaDecoder("", "abcdef").decode());
    }

    @Test
    void shortTextsAreNotDiffed()
    {
        assertNull(diff.diff(new StringText("abc"), new StringText("abd"), null, log));
        assertNotNull(diff.diff(new StringText("a rather long text"), new StringText("a rather longer text"), null, log));
    }
}
