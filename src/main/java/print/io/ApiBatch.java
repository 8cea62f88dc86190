/*
 * Runs a set of request handlers as one batch and calls onFinish on the UI thread once all of them
 * are done. Tasks are queued with addTask, launched by start, and report through the Callback
 * handle into onTaskDone. A task reported for retry is parked until retry re-adds it. Both task
 * lists and the started, finished and shuttingDown flags are guarded by the batch's monitor, and
 * after shutdown further additions and reports are ignored.
 */
package print.io;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ApiBatch {

	public static final Logger LOGGER = new Logger(ApiBatch.class);

	public List<RequestHandler<?>> pendingTasks;
	public List<RequestHandler<?>> retryTasks;
	public Object tag;
	public TaskOwner context;
	public AddressValidationListener progressIndicator;
	public Callback handle;
	public boolean started;
	public boolean finished;
	public boolean shuttingDown;

	public ApiBatch(final TaskOwner context){
		this(context, true);
	}

	public ApiBatch(final TaskOwner context, final boolean isTrackingMode) {
		this.pendingTasks = new LinkedList<RequestHandler<?>>();
		this.retryTasks = new LinkedList<RequestHandler<?>>();
		this.handle = new Callback(this);
		this.context = context;
		this.started = false;
		this.finished = false;
		this.shuttingDown = false;
		this.progressIndicator = new PausableDelegate(context.getProgressIndicator(), isTrackingMode);
	}

	public abstract void onFinish();

	public abstract void onCancel();

	public void addTask(final RequestHandler<?> task) {
		synchronized (this) {
			// Duplicates are skipped and nothing is taken after shutdown. A task coming back from
			// the retry list is removed from it here, so it is not held in both lists.
			if (!shuttingDown && !pendingTasks.contains(task)) {
				task.setBatch(handle);
				pendingTasks.add(task);
				retryTasks.remove(task);

				// Before start a task only waits; after start it runs at once, which is how
				// retryFailed relaunches parked tasks.
				if (started) {
					progressIndicator.showProgress();
					task.executeAsync();
				}
			}
		}
	}

	public void start() {
		synchronized (this) {
			if (!context.isActive()) {
				shutdown();
				return;
			}
			if (shuttingDown) {
				return;
			}
			LOGGER.info("API batch started. [count:" + pendingTasks.size() + "] " + this);
			progressIndicator.showProgress();
			started = true;
			for (RequestHandler<?> task : pendingTasks) {
				task.executeAsync();
			}
			// possibly no tasks added
			checkFinished();
		}
	}

	public void shutdown() {
		synchronized (this) {
			// Runs at most once, and never after the batch has finished.
			if (shuttingDown || finished) {
				return;
			}
			LOGGER.info("API batch is shutting down. [hasStarted: " + started + "]");
			shuttingDown = true;
			// Parked retry tasks are cancelled along with running ones.
			for (RequestHandler<?> task : pendingTasks) {
				task.cancel();
			}
			for (RequestHandler<?> task : retryTasks) {
				task.cancel();
			}
			pendingTasks.clear();
			retryTasks.clear();
			progressIndicator.hideProgress();
		}
	}

	/** Removes a finished task; with retry set it is kept for a later retry instead. */
	private void onTaskDone(final RequestHandler<?> task, final boolean retry) {
		synchronized (this) {
			if (shuttingDown) {
				return;
			}
			// A report for a task that is not pending, such as a repeated report, is ignored.
			if (pendingTasks.remove(task)) {
				if (pendingTasks.isEmpty()) {
					progressIndicator.hideProgress();
				}
				// A parked task keeps checkFinished refusing. Example: A and B start, and A
				// reports with retry, leaving pending {B} and retry {A}. B then reports and
				// progress hides, yet the batch waits until retry re-runs A and A reports without
				// retry.
				if (!retry) {
					checkFinished();
				}
				else {
					retryTasks.add(task);
				}
			}
		}
	}

	/** Calls onFinish on the UI thread once the batch has started and no tasks are left. */
	private void checkFinished() {
		synchronized (this) {
			if (shuttingDown || !started || finished || !pendingTasks.isEmpty() || !retryTasks.isEmpty()) {
				return;
			}
			progressIndicator.hideProgress();
			// finished is set even for an inactive owner, so onFinish is not posted later for this
			// batch.
			finished = true;
			if (!context.isActive()) {
				return;
			}
			LOGGER.info("API batch finished.");
			context.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The owner is rechecked on the UI thread since it may have gone inactive
					// after posting. A failing onFinish is logged, shown as an API error dialog
					// and reported, not rethrown.
					if (getContext(ApiBatch.this).isActive()) {
						try {
							onFinish();
						} catch (Exception e) {
							getLogger().error("onFinish failed.", e); //$NON-NLS-1$
							DialogUtils.showApiErrorDialog(getContext(ApiBatch.this).getActivity());
							CrashReporter.reportException(getContext(ApiBatch.this).getActivity(), e);
						}
					}
				}
			});
		}
	}

	private void retryFailed() {
		synchronized (this) {
			if (shuttingDown) {
				return;
			}
			LOGGER.info("API batch retrying. [count:" + retryTasks.size() + "] " + this);
			// Iterates over a copy because addTask removes each task from retryTasks; the nested
			// synchronized call re-enters the same monitor.
			for (RequestHandler<?> task : new ArrayList<RequestHandler<?>>(retryTasks)) {
				addTask(task);
			}
		}
	}

	@Override
	public String toString() {
		return '@' + Integer.toHexString(hashCode());
	}

	/**
	 * Handle given to each request. Its finishTask reports a completed task;
	 * retry re-adds every task waiting for retry.
	 */
	public class Callback {

		public ApiBatch batch;

		public Callback(final ApiBatch batch) {
			this.batch = batch;
		}

		public Object getTag() {
			return ApiBatch.getTag(batch);
		}

		public void setTag(final Object tag) {
			ApiBatch.setTag(batch, tag);
		}

		public void finishTask(final RequestHandler<?> task) {
			ApiBatch.finishTask(batch, task, false);
		}

		public void finishTask(final RequestHandler<?> task, final boolean retry) {
			ApiBatch.finishTask(batch, task, retry);
		}

		public void cancel() {
			batch.onCancel();
		}

		public void shutdown() {
			batch.shutdown();
		}

		public void retry() {
			ApiBatch.retryFailedFor(batch);
		}

		@Override
		public String toString() {
			return batch.toString();
		}
	}

	public static TaskOwner getContext(final ApiBatch batch) {
		return batch.context;
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public static Object getTag(final ApiBatch batch) {
		return batch.tag;
	}

	public static void setTag(final ApiBatch batch, final Object tag) {
		batch.tag = tag;
	}

	public static void finishTask(final ApiBatch batch, final RequestHandler task, final boolean retry) {
		batch.onTaskDone(task, retry);
	}

	public static void retryFailedFor(final ApiBatch batch) {
		batch.retryFailed();
	}
}
