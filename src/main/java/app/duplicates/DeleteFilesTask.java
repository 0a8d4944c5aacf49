/*
 * Deletes the files selected in a FileGroupAdapter on an AsyncTask background thread, handing each
 * deletion to a thread pool while the loop itself only updates the DuplicateGroups model and a
 * shared ProgressState. onPreExecute puts the activity into the DELETE state and attaches a
 * progress dialog, and onProgressUpdate forwards each published state to the activity.
 * onPostExecute returns the activity to MAIN and either clears the selection or, on Lollipop and
 * later, asks for tree access to files that neither File nor DocumentFile could write. The
 * activity and adapter fields must be assigned before execute() because onPreExecute reads both.
 */
package app.duplicates;

import android.os.AsyncTask;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.files.scan.task.FileDeleter;
import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

/**
 * Task deleting the selected files in the background and reporting its progress
 * to the activity; files that cannot be written are returned.
 */
public class DeleteFilesTask extends AsyncTask<Void,ProgressState,LinkedHashSet<File>> {
    /**
     * Set by the caller before execute(); onPreExecute, doInBackground and onPostExecute all
     * dereference it, as they do adapter.
     */
    public MainActivity activity;
    /**
     * A single instance created in onPreExecute and mutated in place on the background thread; the
     * same object is published for every file.
     */
    public ProgressState progress;
    public ProgressDialogFragment progressDialog;
    public FileGroupAdapter adapter;
    /**
     * Copied from adapter.model at the start of doInBackground.
     */
    public DuplicateGroups model;
    /** Runs the file deletions. */
    public ThreadPoolExecutor executor;

    @Override
    public LinkedHashSet<File> doInBackground(Void... unused) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        Iterator<File> it = adapter.selectedFiles.iterator();
        model = adapter.model;
        LinkedHashSet<File> inaccessible = new LinkedHashSet<>();
        // The core size is the processor count, the maximum is twice that, and the queue holds 10;
        // CallerRunsPolicy makes the loop thread run a deletion itself once all are full, which
        // throttles the loop. With 4 processors, 4 threads start, 10 tasks queue, 4 more threads
        // start, and the 19th outstanding deletion runs inline.
        executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors() * 2, 1L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.CallerRunsPolicy());
        // i counts the files taken from the iterator, so progress runs from 1 up to the selected
        // count that onPreExecute set as the maximum.
        for (int i = 0; it.hasNext(); ) {
            // On cancel the groups left with one file are still pruned, and deletions already
            // handed to the pool are not waited for.
            if (isCancelled()) {
                model.removeSingleGroups();
                return inaccessible;
            }
            File file = it.next();
            progress.message = activity.getResources().getString(R.string.delete_selected) + "\n" + file.getAbsolutePath();
            i++;
            progress.progress = i;
            // A file that java.io cannot write gets a second try through a DocumentFile; only if
            // that also reports it unwritable is it kept for the result instead of deleted.
            if (!file.canWrite()) {
                DocumentFile doc = DocumentFile.fromFile(file);
                if (doc.canWrite()) {
                    // The model drops the file before the pool deletes it, so the model shows the
                    // deletion while it may still be pending.
                    model.removeFile(file);
                    FileDeleter deleter = new FileDeleter(doc);
                    executor.execute(deleter);
                }
                else {
                    inaccessible.add(file);
                }
            }
            else {
                model.removeFile(file);
                FileDeleter deleter = new FileDeleter(file);
                executor.execute(deleter);
            }
            this.publishProgress(progress);
        }
        model.removeSingleGroups();
        // shutdown lets queued deletions finish but does not wait for them, so onPostExecute may
        // run before all files are gone.
        executor.shutdown();
        return inaccessible;
    }
    @Override
    public void onCancelled() {
        // Runs on the UI thread after a cancel, where the early return in doInBackground skipped
        // the shutdown; executor is still null if the cancel came before doInBackground created
        // it.
        if (executor != null) executor.shutdown(); // non blocking
        super.onCancelled();
    }
    @Override
    public void onPostExecute(LinkedHashSet<File> inaccessible) {
        adapter.notifyDataSetChanged();
        activity.detachWorkerFragment(activity.worker);
        activity.taskState = MainActivity.MAIN;
        // The tree-access dialog is offered only on API 21 and later; earlier versions go straight
        // to deleteSelected even when some files were inaccessible.
        boolean permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (permissions && inaccessible.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String sdHelp = activity.getString(R.string.special_permissions_required_to_delete_files_on_sd_card) + "\n" + activity.getString(R.string.on_next_screen_select_sd_card_root);
            // The dialog cannot be dismissed without its button, whose listener stores the
            // inaccessible set in the activity and opens the document tree picker.
            builder.setMessage(sdHelp).setTitle(R.string.some_files_couldnt_be_deleted)
                    .setPositiveButton(android.R.string.yes, new OpenTreeClickListener(this, inaccessible))
                    .setCancelable(false).show();
        }
        else {
            adapter.deleteSelected();
        }
    }
    @Override
    public void onPreExecute() {
        this.activity.taskState = MainActivity.DELETE;
        progress = new ProgressState(activity.getResources().getString(R.string.delete_selected)
                + "\n", 0, adapter.getSelectedCount());
        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelListener(activity);
        activity.attachWorkerFragment(progressDialog, activity.backgroundThreadName(activity.taskState));
        activity.forwardToWorker(progress);
    }
    @Override
    public void onProgressUpdate(ProgressState... states) {
        // Runs on the UI thread; only the first state is used, and it is always the shared
        // progress object.
        activity.forwardToWorker(states[0]);
    }
}
