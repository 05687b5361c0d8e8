/*
 * exec() runs on the calling thread and blocks. WorkerUnit starts the process through a reflective
 * call to Shizuku.newProcess, drains stdout and stderr on two pool threads at the same time, waits
 * for the exit and then reports. The pool is shut down in finally. Failures after the process has
 * started reach the caller wrapped in IllegalStateException.
 */
package com.drarovex.manager;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rikka.shizuku.Shizuku;

/**
 * Runs one command as "sh -c command" through Shizuku and returns from exec() once it has ended.
 * The two-argument form hands the whole output (stdout, then stderr) to its callback once; the
 * three-argument form hands each output line to line, then the exit code to done. A failure of
 * Shizuku itself (no binder, no permission) leaves exec() as the exception Shizuku throws.
 */
public class ShizukuShell {

	public interface Callback {
		void run(String s);
	}

	private final String command;
	private final Callback done;
	/**
	 * Null in the two-argument form. Whether it is null decides what done receives.
	 */
	private final Callback line;

	public ShizukuShell(String command, Callback output) {
		this(command, output, null);
	}

	public ShizukuShell(String command, Callback done, Callback line) {
		this.command = command;
		this.done = done;
		this.line = line;
	}

	public void exec() {
		new WorkerUnit().run();
	}

	private final class WorkerUnit {

		void run() {
			// "sh -c" lets the command string hold pipes, redirections and several commands.
			Process process = newProcess(new String[]{"sh", "-c", command});
			ExecutorService executor = Executors.newFixedThreadPool(2);
			try {
				// Both streams are drained concurrently. Reading one to its end first could stall
				// if the process filled the other pipe's buffer and blocked.
				Future<String> out = executor.submit(() -> read(process.getInputStream()));
				Future<String> err = executor.submit(() -> read(process.getErrorStream()));
				// Each get waits until its stream closes. stdout "a\n" and stderr "e\n" give
				// "a\ne\n".
				String output = out.get() + err.get();
				// The streams are already drained here, so waitFor cannot block on a full pipe.
				int exitCode = process.waitFor();
				if (done != null) {
					// With a line callback, a successful command gives done the string "0".
					done.run(line == null ? output : String.valueOf(exitCode));
				}
			} catch (Exception e) {
				// This also covers an exception thrown by done, or by line on a pool thread, where
				// it arrives as ExecutionException from get.
				throw new IllegalStateException(e);
			} finally {
				try {
					// Errors from closing are dropped, so they cannot replace a result or the
					// exception already being thrown.
					close(executor);
				} catch (Exception ignored) {
				}
			}
		}

		private String read(InputStream stream) throws Exception {
			StringBuilder text = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
				String next;
				while ((next = reader.readLine()) != null) {
					// line runs on the pool thread reading this stream, so stdout and stderr lines
					// can arrive from two threads, interleaved.
					if (line != null) {
						line.run(next);
					}
					text.append(next).append("\n");
				}
			}
			return text.toString();
		}

		private Process newProcess(String[] cmd) {
			try {
				// The static newProcess is looked up by its exact parameter types and made
				// accessible. It is invoked with a null target, no environment and no working
				// directory.
				Method method = Shizuku.class.getDeclaredMethod("newProcess", String[].class, String[].class, String.class);
				method.setAccessible(true);
				return (Process) method.invoke(null, cmd, null, null);
			} catch (InvocationTargetException e) {
				// Shizuku's own RuntimeException reaches the caller unchanged. Checked causes are
				// wrapped.
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		private static void close(Object obj) throws Exception {
			// The checks run in order. The first matching type decides how obj is released, and an
			// unmatched type ends in fail.
			if (obj instanceof AutoCloseable) {
				((AutoCloseable) obj).close();
			} else if (obj instanceof ExecutorService) {
				shutdownAndAwait((ExecutorService) obj);
			} else if (obj instanceof TypedArray) {
				((TypedArray) obj).recycle();
			} else if (obj instanceof MediaMetadataRetriever) {
				((MediaMetadataRetriever) obj).release();
			} else if (obj instanceof MediaDrm) {
				((MediaDrm) obj).release();
			} else if (obj instanceof DrmManagerClient) {
				((DrmManagerClient) obj).release();
			} else if (obj instanceof ContentProviderClient) {
				((ContentProviderClient) obj).release();
			} else {
				fail(obj);
			}
		}

		private static void shutdownAndAwait(ExecutorService executorService) {
			// The shared common pool is left alone, except on API 23 and below.
			if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
				boolean isTerminated = executorService.isTerminated();
				boolean didInterrupt = false;
				if (!isTerminated) {
					executorService.shutdown();
					while (!isTerminated) {
						try {
							// Waits in day-long rounds until the pool has terminated. An interrupt
							// only restarts the wait.
							isTerminated = executorService.awaitTermination(1, TimeUnit.DAYS);
						} catch (InterruptedException e) {
							// The first interrupt cancels running tasks through shutdownNow. Later
							// interrupts just keep waiting.
							if (!didInterrupt) {
								executorService.shutdownNow();
								didInterrupt = true;
							}
						}
					}
					if (didInterrupt) {
						// Restores the interrupt status that was swallowed above, so the caller
						// still sees it.
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * Always throws, and is used for types that close cannot handle.
		 */
		private static void fail(Object obj) {
			throw new IllegalArgumentException();
		}
	}
}
