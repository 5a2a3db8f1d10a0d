package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.core.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TokenTimestampComparatorTest {

    @Test
    void sortsOldestFirstEvenAcrossLargeGaps() {
        Token late = new Token(3_000_000_000L);
        Token mid = new Token(1_000L);
        Token early = new Token(0L);
        List<Token> tokens = new ArrayList<>(Arrays.asList(late, early, mid));
        tokens.sort(new TokenTimestampComparator(new TokenType()));
        assertEquals(Arrays.asList(early, mid, late), tokens);
    }
}
