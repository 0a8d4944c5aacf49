/*
 * Deletes the files in activity.selectedFiles through the Storage Access Framework tree granted as
 * treeUri. doInBackground first walks the tree breadth first, matching each document's resolved
 * path against the selected files and moving every match from selectedFiles into a
 * File-to-DocumentFile map; the walk ends once nothing is left to match. It then removes each
 * writable match from the results model and queues a FileDeleter on a thread pool, putting
 * unwritable ones back into selectedFiles. A ProgressDialogFragment shows progress, and
 * onPostExecute prunes and refreshes the results adapter and sets the activity back to MAIN.
 */
package app.duplicates;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import app.files.scan.task.FileDeleter;
import app.util.UtilityMethods;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

public class DeleteTask extends AsyncTask<Void, ProgressState, Void>
{
    public MainActivity activity;
    public ProgressDialogFragment progressFragment;
    /**
     * The same object is published on every update. Its maximum is twice the selection size, with
     * one step for finding a file and one for queuing its deletion; for example, 3 selected files
     * count up to 6 when all are found and writable.
     */
    public ProgressState progress;
    public Uri treeUri;
    public ThreadPoolExecutor executorService;

    @Override
    public void onPreExecute()
    {

        progress = new ProgressState(activity.getResources().getString(R.string.delete_selected) + "\n" + activity.getString(R.string.please_wait), 0,
                activity.selectedFiles.size() * 2);

        progressFragment = new ProgressDialogFragment();
        activity.taskState = MainActivity.TREE_DELETE;
        activity.attachWorkerFragment(progressFragment, activity.backgroundThreadName(MainActivity.TREE_DELETE));

        // Cancel requests from the dialog go to the activity.
        progressFragment.setCancelListener(activity);
        progressFragment.updateProgress(progress);
    }

    @SuppressLint("NewApi")
    @Override
    public Void doInBackground(Void... voids)
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        HashMap<File, DocumentFile> inPlaceDoc = new HashMap<>();


        int progressCounter = 0;

        DocumentFile doc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            doc = DocumentFile.fromTreeUri(activity, treeUri);
        }

        int availableProc = Runtime.getRuntime().availableProcessors();
        // The pool starts with one thread per processor, grows up to twice that, and has a queue
        // of ten. When all threads are busy and the queue is full, CallerRunsPolicy runs the
        // deletion on this background thread, which slows the loop instead of rejecting work.
        executorService = new ThreadPoolExecutor(availableProc, availableProc * 2, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10),
                new ThreadPoolExecutor.CallerRunsPolicy());

        // These symbols are cycled through the progress message while no file has matched
        // recently, so the dialog keeps changing during long walks.
        String[] heartBeat = new String[]{"-", "\\", "|", "/"};
        int heartBeatCounter = 0;
        //level 0 of traversing is the root itself. The first level is the files in the root.
        //Add all files from root level

        LinkedList<DocumentFile> traverseList = new LinkedList<>();
        DocumentFile[] docList = doc.listFiles();

        // Counts entries between messages. After a heartbeat it is set to -2, so the next
        // heartbeat comes three entries later (-1, 0, 1). After a match it is set to -250, so the
        // file path stays visible for about 250 entries.
        int updateTimer = 0;

        // Root entries are handled here, and their subdirectories are queued for the loop below.
        for (DocumentFile currentFile : docList)
        {
            //this so called heartbeat is just a sign of doing something while the tree is traversed
            updateTimer++;
            if (updateTimer > 0)
            {
                heartBeatCounter = (heartBeatCounter + 1) % heartBeat.length;
                progress.message = activity.getString(R.string.delete_selected) + "\n" + heartBeat[heartBeatCounter];
                publishProgress(progress);
                updateTimer = -2;
            }

            if(isCancelled())
                return null;

            if (currentFile.isDirectory())
            {
                traverseList.add(currentFile);
            } else if (currentFile.isFile())
            {
                // Matching is exact string equality between the resolved document path and
                // File.getAbsolutePath().
                String currentFilePath = UtilityMethods.getPathFromDocumentUri(activity, currentFile.getUri());
                for (File f : activity.selectedFiles)
                {
                    if(isCancelled())
                        return null;

                    if (f.getAbsolutePath().equals(currentFilePath))
                    {
                        // The removal from the list being iterated is followed at once by break,
                        // so the iterator is never advanced after the change.
                        activity.selectedFiles.remove(f);
                        inPlaceDoc.put(f, currentFile);
                        progress.progress = ++progressCounter;
                        progress.message = activity.getString(R.string.delete_selected) + "\n" + f.getAbsolutePath();
                        publishProgress(progress);
                        updateTimer = -250;
                        break;
                    }
                }
                // Once every selected file is found, the rest of the root is skipped.
                if (activity.selectedFiles.size() == 0)
                    break;
            }
        }


        //Add all files from the rest of the traverse
        while ((traverseList.size() > 0) && (activity.selectedFiles.size() > 0))
        {
            if(isCancelled())
                return null;

            // Taking folders from the front while appending subfolders to the back makes the walk
            // breadth first, level by level.
            DocumentFile folder = traverseList.get(0);
            traverseList.remove(0);
            docList = folder.listFiles();

            for (DocumentFile currentFile : docList)
            {
                if(isCancelled())
                    return null;

                //this so called heartbeat is just a sign of doing something while the tree is traversed
                updateTimer++;
                if (updateTimer > 0)
                {
                    heartBeatCounter = (heartBeatCounter + 1) % heartBeat.length;
                    progress.message = activity.getString(R.string.delete_selected) + "\n" + heartBeat[heartBeatCounter];
                    publishProgress(progress);
                    updateTimer = -2;
                }

                if (currentFile.isDirectory())
                {
                    traverseList.add(currentFile);
                } else if (currentFile.isFile())
                {
                    String currentFilePath = UtilityMethods.getPathFromDocumentUri(activity, currentFile.getUri());


                    for (File f : activity.selectedFiles)
                    {
                        if(isCancelled())
                            return null;

                        if (f.getAbsolutePath().equals(currentFilePath))
                        {
                            activity.selectedFiles.remove(f);
                            inPlaceDoc.put(f, currentFile);
                            progress.progress = ++progressCounter;
                            progress.message = activity.getString(R.string.delete_selected) + "\n" + f.getAbsolutePath();
                            publishProgress(progress);
                            updateTimer = -250;
                            break;
                        }
                    }
                    // This break ends only the current folder; the while condition then ends the
                    // walk.
                    if (activity.selectedFiles.size() == 0)
                        break;

                }
            }
        }

        GroupedFilesFragment resultsFragment = activity.resultsFragment;
        for (HashMap.Entry<File, DocumentFile> entry : inPlaceDoc.entrySet())
        {
            if(isCancelled())
                return null;

            DocumentFile deleteDoc = entry.getValue();
            File sourceFile = entry.getKey();
            // Files without write access go back into selectedFiles and stay in the model.
            if (! deleteDoc.canWrite())
            {
                activity.selectedFiles.add(sourceFile);
            } else
            {
                // The file leaves the model before its deletion is queued, while its length still
                // finds its group.
                resultsFragment.adapter.model.removeFile(sourceFile);
                FileDeleter deleterTask = new FileDeleter(deleteDoc);
                executorService.execute(deleterTask);
                progress.progress = ++progressCounter;
                progress.message = activity.getResources().getString(R.string.delete_selected) + "\n" + sourceFile.getAbsolutePath();
                publishProgress(progress);
            }
        }

        // shutdown accepts no new tasks but does not wait, so queued deletions may still run after
        // this returns and after onPostExecute.
        executorService.shutdown();

        return null;
    }

    @Override
    public void onProgressUpdate(ProgressState... values)
    {
        progressFragment.updateProgress(values[0]);
    }

    @Override
    public void onCancelled()
    {
        // The executor is created inside doInBackground, so it is null if cancellation comes
        // first.
        if(executorService != null)
            executorService.shutdown();

        super.onCancelled();
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        // Groups left with a single file are removed before the list is redrawn.
        activity.resultsFragment.adapter.model.removeSingleGroups();
        activity.resultsFragment.adapter.notifyDataSetChanged();
        activity.resultsFragment.adapter.deleteSelected();

        activity.taskState = MainActivity.MAIN;
        activity.detachWorkerFragment(progressFragment);
    }

}
