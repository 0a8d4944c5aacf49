/*
 * Runs the duplicate scan on a background thread. It expands the readable start directories into
 * all their subdirectories, buckets regular files within the size bounds by length, and drops
 * lengths that only one file has. Within each remaining length, it compares each file against one
 * representative per content group to build DuplicateGroups. A single ProgressState is reused and
 * passed to the activity on every update. Cancellation is checked after each directory and each
 * length; the final result has its single-file groups removed and is handed to the activity, but
 * the results fragment is shown only while the activity is resumed.
 */
package app.duplicates;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import app.files.scan.DirectoryFilter;
import app.files.scan.RegularFileFilter;
import app.files.duplicates.WorkerCallbacks;
import app.util.UtilityMethods;
import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

public class FindDuplicatesTask extends AsyncTask<Void, ProgressState, Object> {
    public final MainActivity activity;
    public final LinkedList<String> directories;
    /**
     * Starts as null, so it must be set to a MainActivity before the task finishes, because
     * onPostExecute casts it.
     */
    public WorkerCallbacks owner;
    /**
     * Both bounds are inclusive, and minSize starts at 0, so by default every length is accepted.
     */
    public long minSize;
    public long maxSize = Long.MAX_VALUE;

    public FindDuplicatesTask(MainActivity activity, LinkedList<String> directories) {
        this.activity = activity;
        this.directories = directories;
        owner = null;
    }

    @Override
    public Object doInBackground(Void... params) {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        ProgressState progress;

        // build map with file sizes, map's key is file size and map's entry is list of files with
        // a given length (files with the same length will be compared by content)
        Map<Long, LinkedList<File>> filesList = new HashMap<>();

        LinkedList<File> directoriesList = new LinkedList<>();
        DirectoryFilter dirFilter = new DirectoryFilter();

        // build the list of directories that will be scanned for duplicated files
        for (String d : directories) {
            File ff = new File(d);
            // Entries that are not readable directories are skipped without notice; each kept
            // entry is rebuilt from its absolute path.
            if (ff.isDirectory() && ff.canRead())
                directoriesList.add(new File(ff.getAbsolutePath()));
        }

        // The list grows while it is walked by index, so it works as a breadth-first queue.
        // Example: a root holding A and B, where A holds C, gives [root, A, B, C].
        for (int i = 0; i < directoriesList.size(); i++) {
            File[] subdirs = directoriesList.get(i).listFiles(dirFilter);
            if (subdirs != null)
                directoriesList.addAll(Arrays.asList(subdirs));
        }

        // max first counts directories; later it is switched to the number of files to compare.
        progress = new ProgressState(activity.getString(R.string.scan_dirs), 0, directoriesList.size());
        int progressCount = 0;

        for (File subdir : directoriesList) {

            progressCount++;
            progress.message =
                    activity.getString(R.string.scan_dirs) + " : " + progressCount + "/" + directoriesList.size();
            progress.progress = progressCount;
            publishProgress(progress);

            // put the files in list into a map, where key is the file's length
            Map<Long, LinkedList<File>> filesMap = new HashMap<>();

            RegularFileFilter regularFiles = new RegularFileFilter();
            File[] listOfFiles = subdir.listFiles(regularFiles);
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    Long fileLen = file.length();
                    // Files shorter than minSize or longer than maxSize never enter any bucket.
                    if (fileLen < minSize || fileLen > maxSize)
                        continue;

                    if (filesMap.containsKey(fileLen))
                        filesMap.get(fileLen).add(file);
                    else {
                        LinkedList<File> lf = new LinkedList<>();
                        lf.add(file);
                        filesMap.put(fileLen, lf);
                    }
                }
            }

            // copy from  filesMap into filesList all the entries from  filesMap
            for (Long len : filesMap.keySet()) {
                // Lists from each directory are merged under the same length, so files in
                // different directories still end up compared with each other.
                if (filesList.containsKey(len))
                    filesList.get(len).addAll(filesMap.get(len));
                else
                    filesList.put(len, filesMap.get(len));
            }

            if (isCancelled())
                return null;
        }

        // drop the sizes that only one file has, such a file has no duplicate
        Iterator<Map.Entry<Long, LinkedList<File>>> iter = filesList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, LinkedList<File>> pair = iter.next();
            // A bucket can't be empty, so size 1 is the only case that can have no duplicate.
            if (pair.getValue().size() == 1)
                iter.remove();
        }

        // list with file sizes sorted from smallest to bigger
        ArrayList<Long> sizes = new ArrayList<>(filesList.keySet());
        // sizes.size() is used in the progress message as the total number of lengths to check.
        Collections.sort(sizes);

        // count the total number of files who are having the same length as another file
        int numberOfFiles = 0;
        for (Long size : sizes)
            numberOfFiles += filesList.get(size).size();

        progress.progress = 0;
        publishProgress(progress);

        // files with the same length and the same content will be in the same group (label)
        DuplicateGroups labels = new DuplicateGroups();

        ArrayList<Long> keys = new ArrayList<>(filesList.keySet());
        Collections.sort(keys);

        progress.max = numberOfFiles;
        int countProgress = 0;
        int countLabels = 0;

        for (Long length : keys) {
            if (isCancelled())
                return null;

            LinkedList<File> files = filesList.get(length);

            countLabels++;
            // All zero-length files have equal content, so they form one group without being read.
            if (length == 0) {
                labels.addGroup(files.getFirst(), files);
                countProgress += files.size();
                continue;
            }
            // Keys are the first file of each distinct content seen so far at this length, in
            // arrival order. Example: with a, b, c where only a and c match, the result is {a: [a,
            // c], b: [b]}; the single-file group of b is removed later in onPostExecute.
            Map<File, LinkedList<File>> tempMap = new LinkedHashMap<>();

            progress.message = activity.getResources().getString(R.string.scan_duplicated_files,
                    countLabels, sizes.size(), filesList.get(length).size(), UtilityMethods.formatFileSize(length));

            for (File f : filesList.get(length)) {
                countProgress++;

                boolean isNew = true;
                for (Map.Entry<File, LinkedList<File>> entry : tempMap.entrySet())
                    try {
                        // An IOException counts as no match, so an unreadable file ends up in its
                        // own group and is dropped as a single.
                        if (FileComparer.isContentEqual(entry.getKey(), f)) {
                            isNew = false;
                            entry.getValue().add(f);
                            break;
                        }
                    } catch (IOException ignored) {
                    }

                if (isNew) {
                    LinkedList<File> newList = new LinkedList<>();
                    newList.add(f);
                    tempMap.put(f, newList);
                }

                progress.progress = countProgress;
                publishProgress(progress);
            }

            // Groups are added in ascending length order, which sets the default order of
            // DuplicateGroups.
            ArrayList<File> keyList = new ArrayList<>(tempMap.keySet());
            for (File key : keyList)
                labels.addGroup(key, tempMap.get(key));

            if (isCancelled())
                return null;
        }

        return labels;
    }

    @Override
    public void onPostExecute(Object result) {
        DuplicateGroups labels = (DuplicateGroups) result;

        activity.taskState = MainActivity.MAIN;
        MainActivity mainActivity = (MainActivity) owner;
        // Single-file groups are removed before the result is stored, so the activity never sees
        // them.
        labels.removeSingleGroups();
        mainActivity.duplicateGroups = labels;
        // Outside the foreground no fragment is touched; the result stays in duplicateGroups and
        // resultsPending is set.
        if (MainActivity.resumed) {
            mainActivity.detachWorkerFragment(mainActivity.worker);
            mainActivity.showResultsFragment();
        } else {
            mainActivity.resultsPending = true;
        }
    }

    @Override
    public void onPreExecute() {
        Resources res = activity.getResources();
        // Start directories are listed one per line, each indented by a tab, between the two
        // resource strings.
        final String message = res.getString(R.string.build_list_of_dirs) + "\n\t"
                + TextUtils.join("\n\t", directories) + "\n\t"
                + res.getString(R.string.please_wait);

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        activity.taskState = MainActivity.SCAN;
        activity.attachWorkerFragment(progressDialog, activity.backgroundThreadName(MainActivity.SCAN));
        progressDialog.setCancelListener(activity);
        // The fragment held in activity.worker, which may not be the one just created, gets the
        // start message and a bar reset to 0 of 100, and only if it has a view and is resumed.
        if ((activity.worker != null) && (activity.worker.getView() != null)) {
            progressDialog = activity.worker;

            if (progressDialog.getView() != null) {
                boolean backgroundFragmentAvailable = progressDialog.isResumed();

                if (backgroundFragmentAvailable) {
                    ((TextView) progressDialog.getView().findViewById(R.id.labelMessage)).setText(message);
                    progressDialog.progressBar.setMax(100);
                    progressDialog.progressBar.setProgress(0);
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(ProgressState... progress) {
        // Updates that arrive after cancellation are not forwarded.
        if (!isCancelled()) {
            activity.forwardToWorker(progress[0]);
        }
    }
}
