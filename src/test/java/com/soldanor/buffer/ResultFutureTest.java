package com.soldanor.buffer;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResultFutureTest {

    private static ErrorHandler recorder(ResultFuture<String, IOException> f, List<Exception> seen) {
        return new ErrorHandler(f) {
            @Override
            public void onError(Exception checked, RuntimeException unchecked, Error error) {
                seen.add(checked != null ? checked : unchecked);
            }
        };
    }

    @Test
    void failureReachesWaitingAndLateListeners() {
        ResultFuture<String, IOException> f = new ResultFuture<>("op");
        List<Exception> seen = new ArrayList<>();
        f.addListener(recorder(f, seen));
        assertTrue(seen.isEmpty());
        IOException failure = new IOException("x");
        f.fail(failure);
        f.addListener(recorder(f, seen));
        assertEquals(List.of(failure, failure), seen);
    }

    @Test
    void cancelledFutureNotifiesNobody() {
        ResultFuture<String, IOException> f = new ResultFuture<>("op");
        List<Exception> seen = new ArrayList<>();
        f.addListener(recorder(f, seen));
        f.cancel();
        f.addListener(recorder(f, seen));
        assertTrue(seen.isEmpty());
    }

    @Test
    void outcomeDeliversResultAndName() {
        Outcome<String, IOException, IllegalStateException> o = new Outcome<>("load");
        List<Object> seen = new ArrayList<>();
        o.whenDone((e1, e2, result, context) -> { seen.add(result); seen.add(context); });
        o.setResult("done");
        assertEquals(List.of("done", "load"), seen);
    }

    @Test
    void nodeListLinksAndUnlinks() {
        NodeList list = new NodeList();
        TreeNode a = new TreeNode();
        TreeNode b = new TreeNode();
        list.addLast(a);
        list.addLast(b);
        assertEquals(b, a.getNext());
        assertEquals(null, a.getPrevious());
        list.remove(a);
        assertTrue(a.isDetached());
        assertEquals(b, list.getFirst());
        assertEquals(null, b.getNext());
    }
}
