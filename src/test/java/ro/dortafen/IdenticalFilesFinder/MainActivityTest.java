/*
 * Robolectric tests that drive MainActivity through its jobs. They cover the permission request
 * and folder listing, the mount point check boxes, search validation, the scan and its results,
 * and sorting and selection. They also cover deletion directly and through a document tree,
 * stopping a scan, and the menu. setUp clears static scan and resume state and makes AsyncTasks
 * run at once. Tests that need to interleave work switch to the queued deque and run its tasks by
 * hand. Files are written under a dups folder of the external storage, and scan() limits the
 * picker to the folder holding it.
 */
package ro.dortafen.IdenticalFilesFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.fragment.app.FragmentManager;

import app.documents.ExternalStorageProvider;
import app.duplicates.FileGroupAdapter;
import app.duplicates.FindDuplicatesTask;
import app.files.scan.ScanState;
import app.files.scan.SelectionState;
import app.duplicates.FileListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's jobs, each from MainActivity on files that the test makes under the external storage
 * directory; only the test's own folder is checked in the folder picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File dir;
    /**
     * AsyncTask work is held here once a test sets the executor to queued::add, so the test can
     * run it at a chosen moment, such as while the activity is paused or a file is moved away.
     */
    private final ArrayDeque<Runnable> queued = new ArrayDeque<>();

    @Before
    public void setUp() {
        // These statics outlive a single test in the same JVM, so they are reset to keep cached
        // roots or the resume flag from one test out of the next.
        ScanState.rootsCached = false;
        ScanState.roots = null;
        MainActivity.resumed = false;
        AppLauncher.host();
        // AsyncTasks run at once on the calling thread, so a search started by a click has
        // finished when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "dups");
    }

    private void start() {
        // setup moves the activity through create, start and resume. idle then runs the
        // main-looper work those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms. This runs work posted with a delay up
        // to that point, not only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fills the file with length copies of one character, so files with the same character and
     * length have equal content. The modification time set at the end decides which file the
     * all-but-one selections keep.
     */
    private File write(String name, char content, int length, long modified) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        char[] chars = new char[length];
        Arrays.fill(chars, content);
        Files.write(file.toPath(), new String(chars).getBytes());
        file.setLastModified(modified);
        return file;
    }

    /** Two groups, b (three files, one in a sub-folder) and a, beside files that don't match. */
    private void makeFiles() throws IOException {
        // With the scan's 100 to 5000 byte limits, c1 has no twin and the tiny and big pairs fall
        // outside, so only groups b and a remain. b has three 1500-byte files, 4500 bytes, and a
        // has two 2000-byte files, 4000 bytes. Together that is 8500 bytes, 8.3 KB.
        write("b1", 'b', 1500, 1_000_000);
        write("sub/b2", 'b', 1500, 3_000_000);
        write("b3", 'b', 1500, 2_000_000);
        write("a1", 'a', 2000, 5_000_000);
        write("a2", 'a', 2000, 4_000_000);
        write("c1", 'c', 1500, 1_000_000);
        write("tiny1", 't', 99, 1_000_000);
        write("tiny2", 't', 99, 1_000_000);
        write("big1", 'g', 5001, 1_000_000);
        write("big2", 'g', 5001, 1_000_000);
    }

    /** The folder among the mount point's sub-folders that holds the external storage. */
    private String folder() {
        return Environment.getExternalStorageDirectory().getParentFile().getName();
    }

    /**
     * Returns the group index and child index of folder() in the picker, and fails the test when
     * it is not listed.
     */
    private int[] folderPosition(FileListAdapter adapter) {
        int group = 0;
        for (LinkedList<String> children : adapter.groups.values()) {
            if (children.contains(folder()))
                return new int[]{group, children.indexOf(folder())};
            group++;
        }
        throw new AssertionError("folder not listed: " + adapter.groups);
    }

    private void clickGroupCheckBox(FileListAdapter adapter, int group) {
        ExpandableListView list = activity.findViewById(R.id.elv_mount_points);
        // Asks the adapter for a fresh group row and clicks its check box, rather than looking for
        // the row among the list's children.
        adapter.getGroupView(group, false, null, list).findViewById(R.id.mount_point_checkbox)
                .performClick();
    }

    private static void tapChild(ExpandableListView list, int group, int child) {
        // Expanding first gives the child a position in the flat list, which performItemClick
        // needs to reach the child click handling.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, flat, 0);
    }

    private void uncheckAll(FileListAdapter adapter) {
        // Clicking a checked mount point unchecks it together with all its children, so afterwards
        // no folder is selected.
        for (int group = 0; group < adapter.getGroupCount(); group++)
            if (adapter.selections.get(adapter.getGroupName(group)) == SelectionState.CHECKED)
                clickGroupCheckBox(adapter, group);
    }

    /**
     * The first value goes into inputSmallerThan and the second into inputBiggerThan. Spinner
     * position 0 is bytes, the first UNITS entry, so both limits are read in bytes.
     */
    private void search(String min, String max) {
        ((EditText) activity.findViewById(R.id.inputSmallerThan)).setText(min);
        ((EditText) activity.findViewById(R.id.inputBiggerThan)).setText(max);
        ((Spinner) activity.findViewById(R.id.spinnerBiggerThanSizeMultiplier)).setSelection(0);
        activity.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    /** Starts the app, checks only the test's folder and searches files of 100 to 5000 bytes. */
    private FileGroupAdapter scan() {
        start();
        FileListAdapter picker = activity.searchFragment.adapter;
        uncheckAll(picker);
        int[] position = folderPosition(picker);
        tapChild(activity.findViewById(R.id.elv_mount_points), position[0], position[1]);
        search("100", "5000");
        // The scan has already finished here, because AsyncTasks run inline and search() idled for
        // the posted result.
        return activity.resultsFragment.adapter;
    }

    private static HashSet<String> names(List<File> files) {
        HashSet<String> names = new HashSet<>();
        for (File file : files)
            names.add(file.getName());
        return names;
    }

    private void choose(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // android.R.id.message is the framework view that holds an AlertDialog's message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    private static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
    }

    @Test
    public void startAsksForThePermissionThenListsFolders() throws IOException {
        dir.mkdirs();
        // With the permission denied, start asks for it with request code 1 and lists no folders
        // yet.
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(activity.searchFragment.adapter.groups.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is reported through the result callback with the same code, after which the
        // test's folder must be listed and the title set.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        folderPosition(activity.searchFragment.adapter);
        assertEquals(activity.getString(R.string.select_folders),
                activity.getSupportActionBar().getTitle());
    }

    @Test
    public void startListsFoldersWithoutTheMediaStoreAndAfterRecreation() {
        dir.mkdirs();
        // Registers a provider that answers every query with null under the media store authority,
        // so the folder list must still be built without it.
        Robolectric.setupContentProvider(NoMediaProvider.class, MediaStore.AUTHORITY);
        start();
        folderPosition(activity.searchFragment.adapter);

        // recreate destroys and rebuilds the activity. The worker fragment must come back visible,
        // and the search screen must return with its title.
        activity = controller.recreate().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.worker_fragment).isVisible());
        assertNotNull(activity.findViewById(R.id.btnSearch));
        assertEquals(activity.getString(R.string.select_folders),
                activity.getSupportActionBar().getTitle());
    }

    /** A media provider that answers no query, as when it is unavailable. */
    public static class NoMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void mountPointCheckBoxRulesItsSubFolders() {
        dir.mkdirs();
        start();
        FileListAdapter adapter = activity.searchFragment.adapter;
        int group = folderPosition(adapter)[0];
        String mount = adapter.getGroupName(group);
        clickGroupCheckBox(adapter, group);
        // Unchecking a mount point unchecks each of its sub-folders.
        assertEquals(SelectionState.UNCHECKED, adapter.selections.get(mount));
        for (String child : adapter.groups.get(mount))
            assertEquals(SelectionState.UNCHECKED, adapter.selections.get(mount + "/" + child));

        // Checking the sub-folders one by one leaves the mount point unchecked until the last one
        // is checked, which makes the mount point checked.
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            assertEquals(SelectionState.UNCHECKED, adapter.selections.get(mount));
            tapChild(activity.findViewById(R.id.elv_mount_points), group, child);
        }
        assertEquals(SelectionState.CHECKED, adapter.selections.get(mount));
    }

    @Test
    public void searchReportsNothingCheckedAndWrongLimits() {
        dir.mkdirs();
        start();
        FileListAdapter adapter = activity.searchFragment.adapter;
        uncheckAll(adapter);
        // With nothing checked, the search only shows a dialog saying there is nothing to do.
        search("", "");
        assertEquals(activity.getString(R.string.no_items_selected_nothing_to_do), dialogMessage());

        int[] position = folderPosition(adapter);
        tapChild(activity.findViewById(R.id.elv_mount_points), position[0], position[1]);
        // A lower limit of 10 above an upper limit of 5 bytes is rejected, with both values and
        // their units in the message.
        search("10", "5");
        assertEquals(activity.getString(R.string.bigger_than_should_be_bigger_than_smaller_than,
                "5", "B", "10", "B"), dialogMessage());

        // Each invalid limit adds one message line ending in a newline. The text "ten" is reported
        // as negative, since parseFileSize returns -1 for text that is no number, and 0 is
        // reported as not positive.
        search("ten", "0");
        assertEquals(activity.getString(R.string.smaller_than_limit_cannot_be_negative, "ten", "B")
                + "\n" + activity.getString(R.string.bigger_than_limit_should_be_positive, "0", "B")
                + "\n", dialogMessage());
        // A rejected search starts no task and leaves the state at MAIN.
        assertNull(activity.scanTask);
        assertEquals(MainActivity.MAIN, activity.taskState);
    }

    @Test
    public void scanListsTheIdenticalGroups() throws IOException {
        makeFiles();
        FileGroupAdapter adapter = scan();
        // The default order lists the three-file b group before the two-file a group.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(new HashSet<>(Arrays.asList("b1", "b2", "b3")), names(adapter.model.getGroupAt(0)));
        assertEquals(new HashSet<>(Arrays.asList("a1", "a2")), names(adapter.model.getGroupAt(1)));
        assertEquals(activity.getString(R.string.groups_number, 2), text(R.id.textViewGroupsNumber));
        assertEquals(activity.getString(R.string.number_of_files, 5), text(R.id.textViewFilesNumber));
        // 4500 + 4000 = 8500 bytes, and 8500 / 1024 = 8.30, shown with one decimal as 8.3 KB.
        assertEquals(activity.getString(R.string.total_size, "8.3 KB"), text(R.id.textViewTotalSize));
        assertEquals(activity.getString(R.string.select_and_delete),
                activity.getSupportActionBar().getTitle());
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId() >= 0);
    }

    @Test
    public void sortByFilesInGroupAndByFileSize() throws IOException {
        makeFiles();
        FileGroupAdapter adapter = scan();
        // The two orders disagree on a and b, since a's files are larger while b has more files.
        // Which group comes first therefore tells the two choices apart.
        choose(R.id.sortBySpinner, 2);
        assertTrue(names(adapter.model.getGroupAt(0)).contains("a1"));
        choose(R.id.sortBySpinner, 1);
        assertTrue(names(adapter.model.getGroupAt(0)).contains("b1"));
    }

    @Test
    public void selectByTapAllNoneAndAllButOne() throws IOException {
        makeFiles();
        // s1 and s2 add a third group of 600-byte files, making seven files in all. At 600 bytes
        // this group is under the 1.0 KB floor that the all-but-one choices skip.
        write("s1", 's', 600, 1_000_000);
        write("s2", 's', 600, 2_000_000);
        FileGroupAdapter adapter = scan();
        ExpandableListView list = activity.findViewById(R.id.list_of_groups);
        tapChild(list, 1, 0);
        // Tapping a file selects only that file, and tapping it again clears the selection.
        assertEquals(new HashSet<>(Arrays.asList(adapter.fileAt(1, 0))), adapter.selectedFiles);
        tapChild(list, 1, 0);
        assertTrue(adapter.selectedFiles.isEmpty());

        // Positions 1 and 2 select all seven files and then none.
        choose(R.id.selectSpinner, 1);
        assertEquals(7, adapter.getSelectedCount());
        choose(R.id.selectSpinner, 2);
        assertEquals(0, adapter.getSelectedCount());

        // Position 3 keeps the newest file of each group, b2 at 3,000,000 and a1 at 5,000,000, and
        // selects the rest. Position 4 keeps the oldest, b1 and a2. Neither touches the small s
        // group, and position 3 says so in a dialog.
        choose(R.id.selectSpinner, 3);
        assertEquals(new HashSet<>(Arrays.asList("b1", "b3", "a2")),
                names(new LinkedList<>(adapter.selectedFiles)));
        assertEquals(activity.getString(R.string.small_files_not_selected, "1.0 KB"), dialogMessage());
        choose(R.id.selectSpinner, 4);
        assertEquals(new HashSet<>(Arrays.asList("b2", "b3", "a1")),
                names(new LinkedList<>(adapter.selectedFiles)));
    }

    @Test
    public void deleteConfirmsThenDeletesTheSelectedFiles() throws Exception {
        makeFiles();
        FileGroupAdapter adapter = scan();
        // With nothing selected, delete only shows a toast and opens no confirmation.
        activity.findViewById(R.id.btnDeleteSelected).performClick();
        assertEquals(activity.getString(R.string.no_items_selected_nothing_to_do),
                ShadowToast.getTextOfLatestToast());

        choose(R.id.selectSpinner, 3);
        activity.findViewById(R.id.btnDeleteSelected).performClick();
        // The confirmation counts b1, b3 and a2: 1500 + 1500 + 2000 = 5000 bytes, and 5000 / 1024
        // = 4.88, shown as 4.9 KB.
        assertEquals(activity.getString(R.string.number_of_files, 3), text(R.id.textNumberOfFiles));
        assertEquals(activity.getString(R.string.total_size, "4.9 KB"), text(R.id.textSizeOfFiles));
        // Cancel closes the confirmation and leaves every file in place.
        activity.findViewById(R.id.btnCancelDeleteFiles).performClick();
        idle();
        assertTrue(new File(dir, "b1").exists());

        activity.findViewById(R.id.btnDeleteSelected).performClick();
        activity.findViewById(R.id.btnOkDeleteFiles).performClick();
        // The deletion runs on deleteTask's own executor, which must terminate before idle can
        // deliver the updated results.
        assertTrue(activity.deleteTask.executor.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        assertFalse(new File(dir, "b1").exists());
        assertFalse(new File(dir, "b3").exists());
        assertFalse(new File(dir, "a2").exists());
        // b2 and a1 remain, yet both groups are gone, because each is left with a single file.
        assertTrue(new File(dir, "sub/b2").exists());
        assertEquals(0, adapter.getGroupCount());
        assertEquals(activity.getString(R.string.groups_number, 0), text(R.id.textViewGroupsNumber));
    }

    @Test
    public void deleteEndingInTheBackgroundShowsResultsOnEveryLaterResume() throws Exception {
        makeFiles();
        scan();
        choose(R.id.selectSpinner, 3);
        activity.findViewById(R.id.btnDeleteSelected).performClick();
        // From here the AsyncTask is queued instead of run, so it can finish while the activity is
        // paused.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity.findViewById(R.id.btnOkDeleteFiles).performClick();
        controller.pause();
        // The queued work runs while the activity is paused, so its result arrives in the
        // background.
        queued.poll().run();
        assertTrue(activity.deleteTask.executor.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        controller.resume();
        idle();
        // A second pause and resume must still show the results screen, not only the first resume
        // after the delete.
        controller.pause().resume();
        idle();
        assertTrue(activity.resultsFragment.isVisible());
        assertEquals(activity.getString(R.string.groups_number, 0), text(R.id.textViewGroupsNumber));
    }

    @Test
    public void deleteThroughTheDocumentTree() throws Exception {
        makeFiles();
        FileGroupAdapter adapter = scan();
        File b3 = new File(dir, "b3");
        tapChild(activity.findViewById(R.id.list_of_groups), 0, adapter.model.getGroupAt(0).indexOf(b3));
        assertTrue(adapter.selectedFiles.contains(b3));
        activity.findViewById(R.id.btnDeleteSelected).performClick();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity.findViewById(R.id.btnOkDeleteFiles).performClick();
        // Root may write any file, so b3 is moved away while the task checks it, as a file that
        // can't be written directly.
        File moved = new File(dir, "moved");
        assertTrue(b3.renameTo(moved));
        // The queued check runs while b3 is absent, and b3 is then put back so the tree delete has
        // a file to remove.
        queued.poll().run();
        assertTrue(moved.renameTo(b3));
        // Later AsyncTasks run inline again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
        // Confirming the dialog opens the document tree picker with request code 2.
        clickDialogOk();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(2, picker.requestCode);
        // Under the mapping in getPathFromDocumentUri, volume primary with an empty path is the
        // external storage directory itself, which holds dir.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        controller.pause().resume();
        assertTrue(activity.treeDeleteTask.executorService.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        assertFalse(b3.exists());
        // Only the selected b3 is deleted: b1 stays, and b3's path is gone from the model.
        assertTrue(new File(dir, "b1").exists());
        assertFalse(adapter.model.toString().contains(b3.getPath()));
    }

    @Test
    public void cancelButtonAndBackStopTheScan() throws IOException {
        makeFiles();
        start();
        int[] position = folderPosition(activity.searchFragment.adapter);
        uncheckAll(activity.searchFragment.adapter);
        tapChild(activity.findViewById(R.id.elv_mount_points), position[0], position[1]);
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Empty limits are accepted once a folder is checked, and the scan is queued rather than
        // run, so it can be stopped before it starts.
        search("", "");
        assertEquals(MainActivity.SCAN, activity.taskState);
        activity.findViewById(R.id.btnCancelBackgroundThread).performClick();
        assertStopped(activity.scanTask);

        search("", "");
        // Back during a scan must stop it just as the cancel button does.
        activity.onBackPressed();
        assertStopped(activity.scanTask);
    }

    private void assertStopped(FindDuplicatesTask task) {
        // Runs the queued scan work so its cancellation plays out before the state is checked.
        while (!queued.isEmpty())
            queued.poll().run();
        idle();
        assertTrue(task.isCancelled());
        assertEquals(MainActivity.MAIN, activity.taskState);
        // A stopped scan opens no results screen, returns to MAIN and shows the stopped toast.
        assertNull(activity.resultsFragment);
        assertEquals(activity.getString(R.string.process_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSharesDocumentsAboutRatesAndSendsFeedback() throws ClassNotFoundException {
        start();
        String storeLink = "market://details?id=" + activity.getPackageName();
        assertNotNull(activity.shareProvider);
        // Reads the intent given to the share provider from the chooser model kept under the
        // default share history file name, reaching that model through reflection.
        Object shareModel = ReflectionHelpers.callStaticMethod(
                Class.forName("androidx.appcompat.widget.ActivityChooserModel"), "get",
                ClassParameter.from(android.content.Context.class, activity),
                ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
        // The shared text is the store link built from the package name, the same link the rate
        // item opens.
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_online_doc);
        assertEquals(activity.getString(R.string.url_online_documentation),
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // The about dialog's custom view holds one text view with the version, developer and email
        // lines joined by newlines.
        String about = ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom)).getChildAt(0)).getText().toString();
        assertEquals(activity.getString(R.string.version) + " 1.0\n"
                + activity.getString(R.string.developer) + " " + activity.getString(R.string.url_notnull_ro)
                + "\n" + activity.getString(R.string.email) + " "
                + activity.getString(R.string.developer_email_address), about);

        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        assertEquals(storeLink, shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_send_feeddback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent, whose first recipient is the developer address.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.developer_email_address),
                email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void sizeLimitsAreInclusive() throws IOException {
        // Pairs exactly at the 100 and 5000 byte limits must be grouped, and the pairs one byte
        // outside must not.
        write("low1", 'l', 100, 1);
        write("low2", 'l', 100, 1);
        write("under1", 'u', 99, 1);
        write("under2", 'u', 99, 1);
        write("high1", 'h', 5000, 1);
        write("high2", 'h', 5000, 1);
        write("over1", 'o', 5001, 1);
        write("over2", 'o', 5001, 1);
        start();
        // Calls doInBackground directly on this thread with the test folder as the only root,
        // without going through the search screen.
        FindDuplicatesTask task = new FindDuplicatesTask(activity,
                new LinkedList<>(Arrays.asList(dir.getPath())));
        task.minSize = 100;
        task.maxSize = 5000;
        app.duplicates.DuplicateGroups groups = (app.duplicates.DuplicateGroups) task.doInBackground();
        assertEquals(2, groups.groups.size());
        assertEquals(new HashSet<>(Arrays.asList("low1", "low2")), names(groups.getGroupAt(0)));
        // The 100-byte pair comes back before the 5000-byte pair.
        assertEquals(new HashSet<>(Arrays.asList("high1", "high2")), names(groups.getGroupAt(1)));
    }
}
