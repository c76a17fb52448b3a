/* Stand-in for the server framework that loads the listener: only the members the listener calls. */
package com.brinofen.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A named ThreadPoolExecutor. */
public class HiThreadPool extends ThreadPoolExecutor {
	private HiThreadPool(String name, int min, int max, BlockingQueue<Runnable> queue) {
		super(min, max, 60L, TimeUnit.SECONDS, queue, r -> new Thread(r, name));
	}

	public static HiThreadPool createThreadPool(String name, int min, int max, int queueSize) {
		return new HiThreadPool(name, min, max, new ArrayBlockingQueue<Runnable>(queueSize));
	}

	/** Hands each task straight to a thread: no queue. */
	public static HiThreadPool createThreadPool(String name, int min, int max) {
		return new HiThreadPool(name, min, max, new SynchronousQueue<Runnable>());
	}
}
