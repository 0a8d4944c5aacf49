package app.files.duplicates;

/**
 * Marks the owner of a background task, which the task casts back to reach it.
 */
public interface WorkerCallbacks {
}
