package print.io;

import bolts.Task;

/**
 * An operation to be performed after completion of task.
 *
 * @param <TTaskResult> Result type of the task.
 * @param <TContinuationResult> Result type of the continuation.
 */
public interface TaskContinuation<TTaskResult, TContinuationResult> {
    /**
     * Runs a continuation after task completion.
     *
     * @param task The completed task.
     */
    TContinuationResult then(Task<TTaskResult> task);
}
