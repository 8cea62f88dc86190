/*
 * Subclasses put their work in execute, and run wraps that call with the thread renaming.
 */
package print.io;

/**
 * Runnable that renames the current thread while it runs.
 */

public abstract class NamedRunnable implements Runnable {

  public final String threadName;

  public NamedRunnable(final String name, final Object... args) {
    // The name is formatted once at construction: ("upload-%d", 7) gives upload-7, and a malformed
    // format throws here.
    this.threadName = String.format(name, args);
  }

  public abstract void execute();

	@Override
  public final void run() {
    String oldName = Thread.currentThread().getName();
    Thread.currentThread().setName(threadName);
    try {
      execute();
    } finally {
      Thread.currentThread().setName(oldName);
    }
  }
}
