package com.soldanor.jmx;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.jupiter.api.Test;

class LoadTest {

    private static TaskContext pool(String name) {
        return TaskContext.createDefault(ContextNode.createShared(name, TaskHandle.ACCEPT, null), 1, 1, null,
                Logger.getLogger("test"));
    }

    @Test
    void samplesAnAttachedIdlePoolThroughThePlatformServer() throws Exception {
        TaskContext ctx = pool("load-test");
        Load load = Load.create();
        load.attachThreadPool(ctx.getSettings());
        CountDownLatch ran = new CountDownLatch(1);
        ctx.runInContext(ran::countDown);
        assertTrue(ran.await(5, SECONDS));
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.soldanor.test:type=Load");
        mbs.registerMBean(load, name);
        try {
            load.takeSample();
            assertTrue((Integer) mbs.getAttribute(name, "TotalJVMThreads") > 0);
            assertEquals(List.of("load-test"), mbs.getAttribute(name, "ThreadPools"));
            assertEquals(1, mbs.getAttribute(name, "TotalPooledThreads"));
        } finally {
            mbs.unregisterMBean(name);
            ctx.close();
        }
    }

    @Test
    void countsAContextAttachedTwiceOnceAndDropsItWhenClosed() throws Exception {
        TaskContext ctx = pool("load-shared");
        Load load = Load.create();
        load.attachThreadPool(ctx.getSettings());
        load.attachThreadPool(ctx.getSettings());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ctx.runInContext(() -> {
            started.countDown();
            try { release.await(5, SECONDS); } catch (InterruptedException e) { }
        });
        assertTrue(started.await(5, SECONDS));
        assertEquals(1, load.getQueueStageHTTPAccept());
        release.countDown();
        ctx.close();
        load.takeSample();
        assertEquals(List.of(), load.getThreadPools());
    }
}
