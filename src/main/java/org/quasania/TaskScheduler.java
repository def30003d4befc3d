package org.quasania;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A very simple task scheduler that handles scheduling of tasks in the
 * background. It prevents execution of multiple tasks with the same key at
 * the same time and queues tasks that have such a key.
 */
public final class TaskScheduler {

	/**
	 * The default pool, which supports delayed scheduling.
	 */
	public static final Executor POOL = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

	private static Executor executor = POOL;

	/**
	 * A listener that does nothing.
	 */
	public static final Listener NO_OP_LISTENER = new Listener() {
	};

	private static Listener listener = NO_OP_LISTENER;

	private static final List<ScheduledTask> tasks = new ArrayList<>();

	private static final ThreadLocal<String> currentTag = new ThreadLocal<>();

	private TaskScheduler() {
	}

	/**
	 * Schedules the provided task for execution. If a task with the same key
	 * is in the middle of execution, then this task is taken and executed
	 * once the other task is complete.
	 *
	 * @param task the task
	 */
	public static synchronized void enqueue(final ScheduledTask task) {
		// immediately schedule the task, if not already in the middle of
		// running
		Future<?> f = null;
		// if the task is named, add it to the visible tasks list before it can start, so that a
		// task with the same key enqueued while it runs waits for it
		if ((task.name != null || task.key != null) && !task.running.get()) {
			tasks.add(task);
		}

		// Unkeyed tasks always run; keyed ones wait while another task with the same key has
		// started.
		if (task.key == null || !isRunning(task.key)) {
			task.started = true;
			f = schedule(task, task.delay);
		}
		task.future = f;
	}

	private static boolean isRunning(final String key) {
		for (final ScheduledTask task : tasks) {
			if (task.started && key.equals(task.key)) {
				return true;
			}
		}
		return false;
	}

	private static ScheduledTask takeTask(String key) {
		// The first match is the earliest enqueued, so waiting tasks with one key run in order.
		for (int len = tasks.size(), i = 0; i < len; i++) {
			if (key.equals(tasks.get(i).key)) {
				return tasks.remove(i);
			}
		}
		return null;
	}

	/**
	 * Schedules the provided runnable for execution at the specified time.
	 *
	 * @param r     the runnable to schedule
	 * @param delay the number of milliseconds to delay the execution with or
	 *              any number smaller than or equal to 0 for immediate
	 *              scheduling
	 * @return the future associated with the task (if available)
	 */
	private static Future<?> schedule(Runnable r, long delay) {
		Future<?> f = null;
		// Positive delays need a ScheduledExecutorService; any other executor makes this throw.
		if (delay > 0) {
			if (!(executor instanceof ScheduledExecutorService)) {
				throw new IllegalArgumentException("The executor set does not support scheduling");
			}

			// execute with a delay
			f = ((ScheduledExecutorService) executor).schedule(r, delay, TimeUnit.MILLISECONDS);
		} else {
			if (executor instanceof ExecutorService) {
				// execute the task and track the returned future
				f = ((ExecutorService) executor).submit(r);
			} else {
				// execute immediately and do not track the
				// returned future
				executor.execute(r);
			}
		}
		return f;
	}

	/**
	 * Marker interface for scheduler listeners.
	 */
	public interface Listener {
	}

	/**
	 * Scheduled task that uses some of the provided parameters to configure
	 * how the execution happens.
	 */
	public static abstract class ScheduledTask implements Runnable {
		private boolean started;
		private Future<?> future;
		private AtomicBoolean running = new AtomicBoolean();
		private String name, key;
		private long dueTime, delay;

		/**
		 * Executes this task.
		 */
		public abstract void execute();

		public ScheduledTask(String name, long delay, String key) {
			// An empty name or key counts as none, the same as null.
			if (!"".equals(name)) {
				this.name = name;
			}
			// dueTime is fixed here, so a task that waited behind another keeps its original
			// deadline.
			if (delay > 0) {
				this.delay = delay;
				this.dueTime = System.currentTimeMillis() + delay;
			}
			if (!"".equals(key)) {
				this.key = key;
			}
		}

		@Override
		public void run() {
			// getAndSet makes the body run at most once even if run is invoked twice.
			if (!running.getAndSet(true)) {
				try {
					currentTag.set(key);
					execute();
				} finally {
					finish();
				}
			}
		}

		private void finish() {
			if (name != null || key != null) {
				currentTag.set(null);
				// Removing this task and starting the next with the same key happen under the same
				// lock as enqueue, so no other enqueue can interleave.
				synchronized (TaskScheduler.class) {
					tasks.remove(this);

					if (key != null) {
						ScheduledTask task = takeTask(key);
						if (task != null) {
							if (task.delay != 0) {
								// Example: due at t=1000, finishing at t=1400 gives delay 0 and an
								// immediate run; finishing at t=700 gives 300.
								task.delay = Math.max(0, task.dueTime - System.currentTimeMillis());
							}
							enqueue(task);
						}
					}
				}
			}
		}
	}
}
