package com.soldanor.delivery.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.soldanor.buffer.StringText;
import com.soldanor.buffer.Text;
import com.soldanor.output.OutputSink;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class DeltaFieldUpdaterTest {

    @Test
    void secondUpdateSendsOnlyChanges() {
        DeltaFieldUpdater updater = new DeltaFieldUpdater(new String[] { "a", "b", "c" }, false, null);
        updater.current[0] = new StringText("x");
        updater.current[1] = new StringText("y");
        updater.current[2] = new StringText("z");
        ArrayList<Text> first = new ArrayList<Text>();
        updater.collectValues(first, null);
        assertEquals(3, first.size());
        assertEquals("y", first.get(1).getText());

        updater.swapBuffers();
        updater.current[0] = new StringText("x");
        updater.current[1] = null;
        updater.current[2] = new StringText("w");
        ArrayList<Text> second = new ArrayList<Text>();
        updater.collectValues(second, null);
        assertSame(OutputSink.UNCHANGED, second.get(0));
        assertSame(OutputSink.NULL_VALUE, second.get(1));
        assertEquals("w", second.get(2).getText());
    }
}
