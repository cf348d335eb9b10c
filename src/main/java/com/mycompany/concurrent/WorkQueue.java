/*
 * Runs submitted Runnables on a fixed pool of threads fed from one shared FIFO LinkedList, which
 * is also the monitor for waiting and waking. execute appends and wakes one worker. Each worker
 * sleeps while the list is empty, removes the head under the lock and then runs it unlocked.
 * destroy and allow switch a flag checked only by execute, so queued tasks still run unless empty
 * clears them. getInstance lazily creates one shared two-thread pool.
 */
package com.mycompany.concurrent;

import java.util.LinkedList;

/**
 * A simple fixed-size thread pool working off a shared FIFO queue of Runnables.
 */
public class WorkQueue
{
        // Singleton pattern
        private static WorkQueue wq = null;
        /**
         * The first call builds and starts the shared two-worker pool; every later call returns
         * it.
         */
        public static WorkQueue getInstance()
        {
                if (wq == null)
                {
                  wq = new WorkQueue(2);
                }
                return wq;
        }
        
        // Flag toggled by destroy() and allow()
        boolean canAdd = true;
       
        private final int nThreads;
        private final PoolWorker[] threads;
        private final LinkedList queue;
       
        /**
         * Threads are started at construction. A count of 0 leaves tasks queued forever; a
         * negative count fails when the array is created.
         */
        public WorkQueue(int nThreads)
        {
            this.nThreads = nThreads;
            queue = new LinkedList();
            threads = new PoolWorker[nThreads];
 
            for (int i=0; i<nThreads; i++) {
                threads[i] = new PoolWorker();
                threads[i].start();
            }
        }
       
        public void execute(Runnable r) {
            // After destroy() no task is added until allow().
            if (!canAdd) return;
            synchronized(queue) {
            	queue.addLast(r);
                // A single added task needs only one worker woken.
                queue.notify();
            }
        }
        
        public void remove(Runnable r)
        {
        	synchronized(queue)
        	{
        		// Has an effect only if the task is still queued; the first equal element is
        		// removed.
        		queue.remove(r);
        	}
        }
       
        private class PoolWorker extends Thread {
            @Override
            public void run() {
            	Runnable r;
 
                while (true) {
                    synchronized(queue) {
                        // The wait sits in a loop because a woken worker may find the list emptied
                        // by another; interrupts are ignored.
                        while (queue.isEmpty()) {
                            try
                            {
                                queue.wait();
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }
 
                        r = (Runnable) queue.removeFirst();
                    }
                    // If we don't catch RuntimeException,
                    // the pool could leak threads
                    try {
                        // Running outside the synchronized block lets the other worker dequeue
                        // while this task runs.
                        r.run();
                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        public void destroy()
        {
        	// Rejects later execute calls only; queued work continues.
        	canAdd = false;
        }
        
        public void allow()
        {
        	canAdd = true;
        }
       
        public void empty()
        {
        	synchronized(queue) {
            queue.clear();
        	}
        }
}
