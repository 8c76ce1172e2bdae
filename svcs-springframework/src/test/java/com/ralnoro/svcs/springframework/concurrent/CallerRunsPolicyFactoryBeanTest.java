/*
 * Checks that the TaskExecutor defined in executor.xml runs a rejected task on the caller's
 * thread. The first task blocks on a latch and holds the executor. The second task, if rejected,
 * runs inline and records the current thread in ran, which the assertion compares with the test
 * thread. The check holds only when the executor cannot accept a second task while the first is
 * blocked.
 */
package com.ralnoro.svcs.springframework.concurrent;

import static org.junit.Assert.assertSame;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.task.TaskExecutor;

public class CallerRunsPolicyFactoryBeanTest {

    @Test
    public void rejectedTaskRunsInTheCallersThread() throws Exception {
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(
            "com/ralnoro/svcs/springframework/concurrent/executor.xml");
        final CountDownLatch release = new CountDownLatch(1);
        // A one-element array so the anonymous Runnable can hand the thread back to the test.
        final Thread[] ran = new Thread[1];
        try {
            TaskExecutor executor = ctx.getBean(TaskExecutor.class);
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            // If this task were queued or given to a worker instead of run inline, ran would still
            // be null or hold another thread when the assertion reads it.
            executor.execute(new Runnable() {
                public void run() {
                    ran[0] = Thread.currentThread();
                }
            });
            assertSame(Thread.currentThread(), ran[0]);
        } finally {
            // Releases the latch in finally so the blocked worker finishes even when the assertion
            // fails, before the context closes.
            release.countDown();
            ctx.close();
        }
    }
}
