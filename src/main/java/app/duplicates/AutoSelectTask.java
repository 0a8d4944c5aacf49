/*
 * Applies one of two automatic selection rules to every group in a FileGroupAdapter, leaving one
 * file per group out of adapter.selectedFiles. onPreExecute shows an indeterminate spinner,
 * doInBackground rebuilds the selection off the UI thread, and onPostExecute closes the spinner,
 * refreshes the list and shows an information dialog. The rule is chosen by comparing the first
 * argument with the localized all_except_newest and all_except_oldest strings. Any other text
 * leaves the selection untouched and shows no dialog.
 */
package app.duplicates;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.util.UtilityMethods;
import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

public class AutoSelectTask extends AsyncTask<String, Void, String>
{

    /**
     * Created in onPreExecute and cancelled in onPostExecute, so it is null until the task starts.
     */
    public ProgressDialog progressDialog;
    public final MainActivity activity;
    public final FileGroupAdapter adapter;

    public AutoSelectTask(MainActivity activity, FileGroupAdapter adapter, AdapterView<?> adapterView)
    {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onPreExecute()
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

    }

    @Override
    public String doInBackground(String... strings)
    {
        // Only the first argument is read, so execute must be given at least one string or this
        // index fails.
        String selectionMethodName = strings[0];

        String allExceptNewest = activity.getResources().getString(R.string.all_except_newest);
        String allExceptOldest = activity.getResources().getString(R.string.all_except_oldest);
        if (selectionMethodName.equals(allExceptNewest))
        {
            // The previous selection is dropped first, so groups skipped below end up with nothing
            // selected.
            adapter.selectedFiles.clear();


            final int groupCount = adapter.getGroupCount();
            for (int groupPos = 0; groupPos < groupCount; groupPos++)
            {
                // The first file's length alone decides whether the whole group counts as small.
                File selectedFile = adapter.fileAt(groupPos, 0);

                // groups of small files are left unselected
                if (selectedFile.length() < adapter.smallFileLimit)
                    continue;

                final int childrenCount = adapter.getChildrenCount(groupPos);
                // selectedFile holds the newest file seen so far, and every file it beats is
                // selected. On a tie the earlier file is selected and the later one kept. Example
                // with times 5, 9, 3: 9 beats 5, so 5 is selected and 9 kept; 9 beats 3, so 3 is
                // selected, leaving only 9 unselected.
                for (int childPos = 1; childPos < childrenCount; childPos++)
                {
                        File childFile = adapter.fileAt(groupPos, childPos);

                    if (selectedFile.lastModified() > childFile.lastModified())
                    {
                        adapter.selectedFiles.add(childFile);
                    } else
                    {
                        adapter.selectedFiles.add(selectedFile);
                        selectedFile = childFile;
                    }
                }
            }


        }

        if (selectionMethodName.equals(allExceptOldest))
        {
            adapter.selectedFiles.clear();


            final int groupCount = adapter.getGroupCount();
            for (int groupPos = 0; groupPos < groupCount; groupPos++)
            {
                File selectedFile = adapter.fileAt(groupPos, 0);

                // groups of small files are left unselected
                if (selectedFile.length() < adapter.smallFileLimit)
                    continue;

                final int childrenCount = adapter.getChildrenCount(groupPos);
                for (int childPos = 1; childPos < childrenCount; childPos++)
                {
                        File childFile = adapter.fileAt(groupPos, childPos);

                    // This is the same walk with the comparison reversed, so the oldest file is
                    // the one left unselected; ties again keep the later file.
                    if (selectedFile.lastModified() < childFile.lastModified())
                    {
                        adapter.selectedFiles.add(childFile);
                    } else
                    {
                        adapter.selectedFiles.add(selectedFile);
                        selectedFile = childFile;
                    }
                }
            }


        }

        // The method name is passed through so onPostExecute can tell whether a rule ran.
        return selectionMethodName;
    }

    @Override
    public void onPostExecute(String s)
    {
        progressDialog.cancel();
        adapter.notifyDataSetChanged();

        if (s.equals(activity.getResources().getString(R.string.all_except_newest)) ||
                s.equals(activity.getResources().getString(R.string.all_except_oldest)))
        {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // OK button without a listener
                builder.setPositiveButton(android.R.string.ok, null);

            String title = activity.getResources().getString(R.string.select) + " - " + s;
                builder.setTitle(title);
                builder.setIcon(android.R.drawable.ic_dialog_info);


                builder.setMessage(activity.getResources().getString(R.string.small_files_not_selected,
                                UtilityMethods.formatFileSize(adapter.smallFileLimit)
                        ));

                builder.create().show();
        }
    }
}
