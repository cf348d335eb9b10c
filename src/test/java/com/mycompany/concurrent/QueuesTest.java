/*
 * Checks that both singleton work queues run tasks in submission order, and that empty and remove
 * drop work that is still waiting. The shared check first blocks every worker thread on a latch,
 * so later tasks stay queued while the caller empties and removes.
 */
package com.mycompany.concurrent;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.Test;

public class QueuesTest {

	@Test
	public void workQueueRunsInOrderAndDropsEmptiedAndRemovedWork() throws Exception {
		WorkQueue q = WorkQueue.getInstance();
		check(2, q::execute, q::remove, q::empty);
	}

	@Test
	public void gridQueueRunsInOrderAndDropsEmptiedAndRemovedWork() throws Exception {
		GridQueue q = GridQueue.getInstance();
		check(1, q::execute, q::remove, q::empty);
	}

	/** Holds every worker, queues work, empties, removes one task, then frees one worker to run the rest. */
	static void check(int threads, Consumer<Runnable> execute, Consumer<Runnable> remove, Runnable empty) throws Exception {
		// held counts the workers that have entered their blocking task; done opens once the final
		// marker task runs.
		CountDownLatch held = new CountDownLatch(threads), done = new CountDownLatch(1);
		CountDownLatch[] gates = new CountDownLatch[threads];
		for (int i = 0; i < threads; i++) {
			CountDownLatch gate = gates[i] = new CountDownLatch(1);
			execute.accept(() -> {
				held.countDown();
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
			});
		}
		assertTrue(held.await(10, SECONDS));
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		Thread caller = Thread.currentThread();
		List<Runnable> tasks = new ArrayList<Runnable>();
		for (String name : new String[] { "emptied", "a", "removed", "c" })
			tasks.add(() -> ran.add(Thread.currentThread() == caller ? name + " on caller" : name));
		execute.accept(tasks.get(0));
		empty.run();
		for (Runnable r : tasks.subList(1, 4))
			execute.accept(r);
		execute.accept(done::countDown);
		remove.accept(tasks.get(2));
		// Freeing only the first worker means one thread runs all remaining work, so the order of
		// a and c can be checked even with two workers.
		gates[0].countDown();
		assertTrue(done.await(10, SECONDS));
		for (CountDownLatch gate : gates)
			gate.countDown();
		// emptied was dropped by empty before a, c and the marker were queued, and removed was
		// taken out while it still waited.
		assertEquals(Arrays.asList("a", "c"), ran);
	}
}
