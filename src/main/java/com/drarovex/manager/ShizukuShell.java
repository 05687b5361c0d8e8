package com.drarovex.manager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
			Process process = newProcess(new String[]{"sh", "-c", command});
			ExecutorService executor = Executors.newFixedThreadPool(2);
			try {
				Future<String> out = executor.submit(() -> read(process.getInputStream()));
				Future<String> err = executor.submit(() -> read(process.getErrorStream()));
				String output = out.get() + err.get();
				int exitCode = process.waitFor();
				if (done != null) {
					done.run(line == null ? output : String.valueOf(exitCode));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				try {
					ShizukuShell$WorkerUnit$$ExternalSyntheticAutoCloseableDispatcher0.close(executor);
				} catch (Exception ignored) {
				}
			}
		}

		private String read(InputStream stream) throws Exception {
			StringBuilder text = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
				String next;
				while ((next = reader.readLine()) != null) {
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
				Method method = Shizuku.class.getDeclaredMethod("newProcess", String[].class, String[].class, String.class);
				method.setAccessible(true);
				return (Process) method.invoke(null, cmd, null, null);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
