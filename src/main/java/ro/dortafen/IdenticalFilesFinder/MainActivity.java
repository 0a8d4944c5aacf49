/*
 * Acts as the app's one screen: it requests storage permission, turns the folder picker's
 * selection and two size fields into a scan task, and swaps worker and results fragments in one
 * shared container as tasks report back. Every fragment change goes through the support fragment
 * manager. Most are executed at once, while a detach runs with the next one that is executed.
 * While the activity is paused, detach and results requests are recorded in pendingFragment and
 * resultsPending and replayed in onResume, as is a tree delete prepared in onActivityResult.
 * cancelTask relies on taskState naming the task field that was last started.
 */
package ro.dortafen.IdenticalFilesFinder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.duplicates.DeleteFilesTask;
import app.duplicates.DeleteTask;
import app.duplicates.DuplicateGroups;
import app.duplicates.FileListAdapter;
import app.duplicates.FindDuplicatesTask;
import app.duplicates.GroupedFilesFragment;
import app.duplicates.MountPointsFragment;
import app.duplicates.ProgressDialogFragment;
import app.duplicates.ProgressState;
import app.files.duplicates.WorkerCallbacks;
import app.files.scan.ScanState;
import app.files.scan.SelectionState;
import app.util.UtilityMethods;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Hosts the folder picker, the worker progress view and the results view in one container, and
 * drives the scan, tree delete and delete tasks. taskState records which task is running so Back
 * and Cancel know which one to stop.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, WorkerCallbacks {

    /**
     * Values for taskState: MAIN means no task is running, and each other value tells cancelTask
     * which task field to cancel.
     */
    public final static int MAIN = 0;
    public final static int SCAN = 101;
    public final static int TREE_DELETE = 103;
    public final static int DELETE = 102;
    /**
     * Static, so it is shared by every instance. It is set in onResume and cleared in onPause, and
     * detachWorkerFragment parks its fragment while it is false.
     */
    public static boolean resumed = false;

    /**
     * Becomes true when the storage permission is already held at creation, on devices below API
     * level M, or when a grant arrives in onRequestPermissionsResult.
     */
    public boolean permissionGranted = false;

    /**
     * cancelTask uses this task and its adapter when taskState is DELETE, so it must be set before
     * that state is entered.
     */
    public DeleteFilesTask deleteTask;
    /**
     * Built in onActivityResult with the picked tree URI, but only executed from onResume.
     */
    public DeleteTask treeDeleteTask;
    /**
     * Tells onResume to start treeDeleteTask once, and is cleared as soon as it is started.
     */
    public boolean treeDeleteTaskPending = false;
    public FindDuplicatesTask scanTask;
    /**
     * The fragment last passed to attachWorkerFragment; it receives forwarded progress and is the
     * one cancelTask detaches.
     */
    public ProgressDialogFragment worker;
    public ShareActionProvider shareProvider;
    /**
     * Holds the worker fragment whose detach was asked for while paused, until onResume pops it.
     */
    public ProgressDialogFragment pendingFragment;
    public DuplicateGroups duplicateGroups;
    public MountPointsFragment searchFragment;
    /**
     * Replaced by each showResultsFragment call; cancelTask calls updateSummary on it for both
     * delete states, so it must exist by then.
     */
    public GroupedFilesFragment resultsFragment;
    public LinkedHashSet<File> selectedFiles;
    /**
     * Starts at MAIN, becomes SCAN in onClick or TREE_DELETE in onResume, and returns to MAIN in
     * cancelTask.
     */
    public int taskState = MAIN;
    /**
     * When set, onResume adds the results view.
     */
    public boolean resultsPending = false;

    /**
     * Appends the id to a fixed prefix, so id 3 gives "Background_thread3".
     */
    public String backgroundThreadName(int id) {
        return "Background_thread" + id;
    }

    /**
     * Adds a new results view to the container and the back stack, and commits straight away.
     */
    public void showResultsFragment() {

        resultsFragment = new GroupedFilesFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current action bar title is used as both the fragment tag and the back-stack name,
        // so the title must be non-null here.
        transaction.add(R.id.worker_fragment, resultsFragment, getSupportActionBar().getTitle().toString());
        transaction.addToBackStack(getSupportActionBar().getTitle().toString());
        transaction.commit();
        // Running pending transactions now also runs a popBackStack queued before this call, so
        // the worker entry is removed before the results view is added.
        getSupportFragmentManager().executePendingTransactions();
        // Cleared so the next onResume does not add a second results view.
        resultsPending = false;
    }

    /**
     * Pops the worker fragment off the back stack. While paused, the fragment is parked until
     * onResume. Only the latest one is kept, because each call overwrites pendingFragment.
     */
    public void detachWorkerFragment(ProgressDialogFragment fragment) {
        if (resumed) {
            // Pops whatever entry is on top of the back stack, normally the one added by
            // attachWorkerFragment. The fragment argument is only used in the paused branch.
            getSupportFragmentManager().popBackStack();
        } else {
            pendingFragment = fragment;
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void attachWorkerFragment(ProgressDialogFragment workerFragment, String tag) {
        // Stored so forwardToWorker and cancelTask can reach the fragment later.
        worker = workerFragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.worker_fragment, worker, tag);
        // The back-stack entry is what lets detachWorkerFragment remove this fragment with a plain
        // popBackStack.
        transaction.addToBackStack(tag);
        transaction.commit();
        // Runs the add at once instead of on a later main-thread pass. The fragment's view can
        // still be null, which forwardToWorker allows for.
        fm.executePendingTransactions();
    }

    /**
     * Progress is dropped when there is no worker or its view is still null.
     */
    public void forwardToWorker(ProgressState progress) {
        if (worker != null) {
            if (worker.getView() != null) {
                worker.updateProgress(progress);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only request code 2 with RESULT_OK is handled; any other result, including a cancelled
        // pick, does nothing here.
        if (Activity.RESULT_OK == resultCode && 2 == requestCode) {
            Uri uri = resultData.getData();
            grantUriPermission(getPackageName(), uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Taking a persistable grant keeps read and write access to the picked tree after the
            // app restarts.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The task is only set up here: it is marked pending and started in onResume, because
            // onActivityResult runs before the activity is resumed.
            treeDeleteTask = new DeleteTask();
            treeDeleteTask.treeUri = uri;
            treeDeleteTask.activity = this;
            treeDeleteTaskPending = true;
        }
    }

    @Override
    public void onBackPressed() {
        // While any task runs, Back cancels it instead of leaving the screen or popping a
        // fragment.
        if (taskState != MAIN) {
            cancelTask();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnSearch) {
            // Assumes the picker is the fragment currently in the container; the cast fails if
            // another fragment is there.
            MountPointsFragment picker = (MountPointsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.worker_fragment);
            LinkedList<String> buckets = new LinkedList<String>();
            // A fully checked bucket is sent as a whole. Otherwise only its checked children are
            // sent, each joined as bucket, separator and child, so bucket "/sdcard" with child
            // "Music" gives "/sdcard/Music".
            for (String bucket : picker.adapter.groups.keySet()) {
                // A bucket with no selections entry reads as not checked and falls through to the
                // per-child check.
                if (picker.adapter.selections.get(bucket) == SelectionState.CHECKED) {
                    buckets.add(bucket);
                } else {
                    // collect the checked directories inside a partially selected bucket
                    FileListAdapter adapter = picker.adapter;
                    LinkedList<String> directories = new LinkedList<String>();
                    for (String child : adapter.groups.get(bucket)) {
                        String path = bucket + File.separator + child;
                        if (adapter.selections.get(path) == SelectionState.CHECKED) {
                            directories.add(path);
                        }
                    }
                    buckets.addAll(directories);
                }
            }
            // With no bucket or folder selected, only a dialog is shown and no task starts.
            if (buckets.size() == 0) {
                String title = this.getString(R.string.no_items_selected_nothing_to_do);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(title);
                dialog.setTitle(R.string.sad);
                dialog.setIcon(android.R.drawable.stat_notify_error);
                dialog.setPositiveButton(this.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                Dialog alert = dialog.create();
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.show();
                return;
            }

            boolean inputError = false;
            // Defaults leave the range open when a field is empty: 0 for the smaller-than value
            // and Long.MAX_VALUE - 1 for the bigger-than value.
            long smallerThan = 0;
            long biggerThan = Long.MAX_VALUE - 1;
            String smaller = ((EditText) findViewById(R.id.inputSmallerThan)).getText()
                    .toString();
            String smallerSuff = ((Spinner) findViewById(R.id.spinnerSmallerThanSizeMultiplier))
                    .getSelectedItem().toString();
            String bigger = ((EditText) findViewById(R.id.inputBiggerThan)).getText().toString();
            String biggerSuff = ((Spinner) findViewById(R.id.spinnerBiggerThanSizeMultiplier))
                    .getSelectedItem().toString();
            String message = "";
            // Only non-empty fields are parsed, each with the unit chosen in its spinner. An empty
            // field keeps its default.
            if (!smaller.isEmpty()) {
                smallerThan = UtilityMethods.parseFileSize(smaller, smallerSuff);
            }
            if (!bigger.isEmpty()) {
                biggerThan = UtilityMethods.parseFileSize(bigger, biggerSuff);
            }
            // The three checks append to one message instead of returning early, so every error
            // shows in a single dialog.
            if (smallerThan < 0) {
                inputError = true;
                message = message
                        + this.getResources()
                        .getString(R.string.smaller_than_limit_cannot_be_negative, smaller,
                                smallerSuff) + "\n";
            }
            if (biggerThan <= 0) {
                inputError = true;
                message = message
                        + this.getResources()
                        .getString(R.string.bigger_than_limit_should_be_positive, bigger,
                                biggerSuff) + "\n";
            }
            // For example, 10 MB in the smaller-than field and 5 MB in the bigger-than field fail
            // this check. Two empty fields give 0 and Long.MAX_VALUE - 1 and pass.
            if (smallerThan >= biggerThan) {
                inputError = true;
                message = message + this.getResources()
                        .getString(
                                R.string.bigger_than_should_be_bigger_than_smaller_than,
                                bigger, biggerSuff, smaller, smallerSuff);
            }
            if (inputError) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.setPositiveButton(this.getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                dialog.setTitle(R.string.input_error);
                AlertDialog alert = dialog.create();
                alert.show();
                return;
            }

            // Set before execute, so that Back or Cancel during the scan reaches scanTask.
            taskState = SCAN;
            scanTask = new FindDuplicatesTask(this, buckets);
            // The smaller-than value becomes the task's minSize and the bigger-than value its
            // maxSize.
            scanTask.minSize = smallerThan;
            scanTask.maxSize = biggerThan;
            scanTask.owner = this;
            this.setActionBarTitle(getString(R.string.compare_similar_files));
            scanTask.execute();
        }

        // Checked on its own, not as an else branch, and the two ids differ, so at most one branch
        // runs per click.
        if (v.getId() == R.id.btnCancelBackgroundThread) {
            cancelTask();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission checks apply only from API level M. Below it the permission is
        // granted at install, so the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {

                // Both branches make the same request with request code 1, which
                // onRequestPermissionsResult matches.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                }

            } else {

                permissionGranted = true;

            }
        } else {
            permissionGranted = true;
        }

        // The layout, title and ads are set up on every start, and the folder picker only on a
        // fresh one: the fragment manager restores the fragments of a saved instance.
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            searchFragment = new MountPointsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // No tag is given: onClick and onRequestPermissionsResult find the picker by container
            // id.
            transaction.replace(R.id.worker_fragment, searchFragment, null);
            transaction.commit();
            fm.executePendingTransactions();
        }

        ActionBar ab = getSupportActionBar();
        // With the option also passed as the mask, each call turns on only that one option and
        // leaves the other display options as they were.
        ab.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
        ab.setTitle(ab.getThemedContext().getString(R.string.select_folders));

        // Load ads into Banner Views
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        // The share intent carries a store link made from this app's package name as plain text.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        String uri = Uri.parse("market://details?id=" + getPackageName()).toString();
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);

        shareProvider.setShareIntent(myIntent);

        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Only this branch returns true directly. The about, rate and feedback branches fall
        // through to the superclass call at the end.
        if (id == R.id.action_online_doc) {

            Intent goHelp = new Intent(Intent.ACTION_VIEW);
            goHelp.setData(Uri.parse(getString(R.string.url_online_documentation)));
            startActivity(goHelp);

            return true;
        }
        if (id == R.id.action_about) {
            // Stays empty if the package lookup fails, so the dialog then shows the version label
            // with no number.
            String versionName = "";
            PackageManager manager = this.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String version = this.getString(R.string.version);
            String developer = this.getString(R.string.developer);
            String email = this.getString(R.string.email);
            String website = this.getString(R.string.url_notnull_ro);
            String developerEmail = this.getString(R.string.developer_email_address);
            String details = version + " " + versionName + "\n" + developer + " " + website + "\n"
                    + email + " " + developerEmail;
            final TextView message = new TextView(this);
            message.setText(details);
            message.setTextIsSelectable(true);
            // Margins are given in dp and multiplied by screen density, then truncated. At density
            // 1.5 the left margin is 19 × 1.5 = 28.5, which becomes 28 px.
            final float scale = getResources().getDisplayMetrics().density;
            int leftMargin = 19 ;
            int topBottomMargin = 5 ;
            int rightMargin = 14 ;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(message, (int) (leftMargin * scale), (int) (topBottomMargin * scale),
                    (int) (rightMargin * scale), (int) (topBottomMargin * scale));

            builder.setTitle(R.string.app_name);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(this.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            builder.create().show();
        }
        if (id == R.id.action_rate_app) {
            String appPackageName = getPackageName();
            try {
                // Tries the store app's market scheme first and falls back to the store web page
                // when no activity can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
        }
        if (id == R.id.action_send_feeddback) {

            String to = this.getString(R.string.developer_email_address);
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:" + to));
                emailIntent.setType("text/html");
                final PackageManager pm = this.getPackageManager();
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    appInfo = null;
                }
                // Falls back to "(unknown)" when this package's info cannot be found. Subject and
                // body both use the about string followed by the app name.
                final String appName = (String) (appInfo != null ? pm.getApplicationLabel(appInfo)
                        : "(unknown)");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.about)
                        + " " + appName);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.about)
                        + " " + appName);

                // The chooser lets the user choose which app sends the message.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that detach requests made while paused are parked instead of changing
        // fragments.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the storage request made in onCreate. An empty grantResults array
            // does nothing.
            case 1: {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                        // The cached roots flag is cleared before the picker reloads its mount
                        // points. The picker must be the fragment in the container, or the cast
                        // fails.
                        ScanState.rootsCached = false;
                        MountPointsFragment fragment = (MountPointsFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.worker_fragment);
                        fragment.loadMountPoints();

                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the replays below, so detachWorkerFragment pops the back stack instead of
        // parking the fragment again.
        resumed = true;

        // The parked detach runs before the results view is added. Its queued pop then executes
        // ahead of that add and removes the worker entry, not the results entry.
        if (pendingFragment != null) {
            detachWorkerFragment(pendingFragment);
            pendingFragment = null;
        }
        if (resultsPending) {
            showResultsFragment();
            resultsPending = false;
        }
        if (treeDeleteTaskPending) {
            // taskState is set before execute so a cancel during the tree delete reaches
            // treeDeleteTask.
            taskState = TREE_DELETE;
            treeDeleteTask.execute();
            treeDeleteTaskPending = false;
        }
    }

    public final void cancelTask() {
        // In MAIN state no task is cancelled, but the worker is still detached and the stopped
        // toast still shows.
        switch (taskState) {
            case SCAN:
                scanTask.cancel(true);
                break;
            case TREE_DELETE:
                treeDeleteTask.cancel(true);
                // Refreshes the totals in the results view after the tree delete is stopped.
                resultsFragment.updateSummary();
                break;
            case DELETE:
                deleteTask.cancel(true);
                // Refreshes the list first, so it shows the files left when the delete stopped,
                // then updates the summary.
                deleteTask.adapter.notifyDataSetChanged();
                resultsFragment.updateSummary();
                break;
            default:
        }
        // Takes the worker fragment off the screen, or parks it if the activity is paused.
        detachWorkerFragment(worker);
        // Returning to MAIN lets Back leave the screen again.
        taskState = MAIN;
        Toast.makeText(this, this.getResources().getString(R.string.process_stopped),
                Toast.LENGTH_LONG).show();
    }

}
