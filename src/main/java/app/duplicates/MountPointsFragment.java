/*
 * Fills the start screen with scan roots and their top-level subdirectories. Roots are found only
 * once: from each volume's external files directory, and from the paths of MediaStore files, by
 * moving along the path while free space shows the same volume. Paths nested under a known root,
 * /storage/emulated, /system and unreadable entries are dropped. Without storage permission an
 * empty root set is cached, and it stays cached while rootsCached is set. Each root's sorted
 * subdirectory names then feed a FileListAdapter on the expandable list.
 */
package app.duplicates;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.files.scan.ScanState;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

public class MountPointsFragment extends Fragment {

    /**
     * Kept because loadMountPoints looks up the list view in it, so it must be assigned before
     * that call.
     */
    public View rootView;
    public FileListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_mount_points, container, false);

        loadMountPoints();

        Button search = (Button) rootView.findViewById(R.id.btnSearch);
        // Search clicks go to the activity, which must implement View.OnClickListener for this
        // cast to work.
        search.setOnClickListener((MainActivity) getActivity());
        search.requestFocus();
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinnerBiggerThanSizeMultiplier);
        // The last entry of the size multiplier spinner is selected by default.
        spinner.setSelection(spinner.getAdapter().getCount() - 1);

        return rootView;
    }

    /**
     * Roots are computed once and cached in ScanState; later calls reuse ScanState.roots while
     * rootsCached is set.
     */
    public void loadMountPoints() {
        Application app = getActivity().getApplication();

        String[] roots;
        boolean permissionGranted = (getContext() != null) ? ((MainActivity) getContext()).permissionGranted : false;

        if (ScanState.rootsCached) {
            roots = ScanState.roots;
        } else {
            // The flag is set before the search, so even an empty result is reused by later calls.
            ScanState.rootsCached = true;

            HashSet<String> extDirs = new HashSet<String>();

            if (!permissionGranted) {
                roots = extDirs.toArray(new String[0]);
                ScanState.roots = roots;
            } else {
                // get the external files directories of all volumes
                File[] volumePaths;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    volumePaths = app.getExternalFilesDirs(null);
                else
                    volumePaths = new File[]{app.getExternalFilesDir(null)};

                // walk down each path until reaching a readable directory on the same volume
                for (File ext : volumePaths)
                    if (ext != null)
                        try {
                            // Example: "/storage/sdcard1/Android/data/x/files" splits into "",
                            // "storage", "sdcard1", "Android", "data", "x", "files". prevFile
                            // starts as /storage and currFile as /storage/sdcard1.
                            String[] currentPathSplit = ext.getCanonicalPath().split("/");
                            File prevFile = new File("/" + currentPathSplit[1]);
                            File currFile = new File("/" + currentPathSplit[1]
                                    + "/" + currentPathSplit[2]);

                            for (int i = 3; i < currentPathSplit.length - 1; i++) {
                                // Equal free space is taken to mean the same volume. Continuing
                                // the example: if /storage/sdcard1 differs from /storage, the walk
                                // steps down once; then /storage/sdcard1/Android matches
                                // /storage/sdcard1, and /storage/sdcard1 is kept. The last path
                                // segment is never visited.
                                if (((currFile.getFreeSpace() == prevFile.getFreeSpace())
                                        && prevFile.canRead())) {
                                    break;
                                }

                                prevFile = currFile;
                                currFile = new File(currFile.getCanonicalPath() + "/" + currentPathSplit[i]);
                            }

                            if (!prevFile.getAbsolutePath().equals("/storage/emulated"))
                                extDirs.add(prevFile.getCanonicalPath());
                        } catch (IOException ignored) {
                        }


                ContentResolver resolver = app.getContentResolver();
                if (resolver == null) {
                    roots = extDirs.toArray(new String[0]);
                    ScanState.roots = roots;
                } else {

                    // Only the DATA column is read, which holds each file's full path.
                    String[] projection = {MediaStore.Files.FileColumns.DATA};

                    Uri mediaStoreUri = MediaStore.Files.getContentUri("external");

                    Cursor filePathCursor = resolver.query(mediaStoreUri, projection, null, null, null);

                    // put into extDirs volume root directory of all files in MediaStore
                    // don't put nested mount points in extDirs: if already have /storage/sdcard1 then
                    // don't add /storage/sdcard1/Android ...
                    // A null cursor, from an unavailable media provider, adds no volumes.
                    while (filePathCursor != null && filePathCursor.moveToNext()) {
                        String fullFileName = filePathCursor.getString(filePathCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        if (fullFileName == null)
                            continue;

                        boolean isChild = false;
                        for (String s : extDirs)
                            if (fullFileName.indexOf(s + "/") == 0) {
                                isChild = true;
                                break;
                            }
                        if (isChild)
                            continue;

                        try {
                            File f = new File(fullFileName).getCanonicalFile();
                            File parent = f.getParentFile();
                            // Climbs from the file while the parent has the same free space and is
                            // readable. Example: /storage/sdcard1/DCIM/a.jpg climbs to
                            // /storage/sdcard1 when /storage reports a different free space.
                            while ((f.getFreeSpace() == parent.getFreeSpace()) && parent.canRead()) {
                                f = parent;
                                parent = parent.getParentFile();
                                if (parent == null)
                                    break;
                            }

                            // A null parent means the climb reached the filesystem root, and such
                            // a path is not added.
                            if (parent != null)
                                if (!f.getCanonicalPath().equals("/storage/emulated"))
                                    extDirs.add(f.getCanonicalPath());

                        } catch (Exception ignored) {
                        }
                    }

                    if (filePathCursor != null)
                        filePathCursor.close();

                    // Drops /system and any path that is not a readable directory or cannot be
                    // made canonical.
                    for (Iterator<String> iterator = extDirs.iterator(); iterator.hasNext(); ) {
                        String path = iterator.next();
                        if (path.equals("/system"))
                            iterator.remove();
                        else
                            try {
                                File f = new File(path).getCanonicalFile();
                                if (!f.isDirectory() || !f.canRead())
                                    iterator.remove();
                            } catch (IOException e) {
                                iterator.remove();
                            }
                    }

                    roots = extDirs.toArray(new String[0]);
                    ScanState.roots = roots;
                }
            }
        }

        LinkedHashMap<String, LinkedList<String>> dirsLists =
                new LinkedHashMap<String, LinkedList<String>>();

        // Unreadable roots still appear, but with an empty list of subdirectories.
        for (String parent : roots) {
            LinkedList<String> dirs = new LinkedList<String>();
            File f = new File(parent);
            String[] list = null;
            if (f.isDirectory() && f.canRead())
                list = f.list();
            if (list != null)
                for (String fn : list) {
                    String path = parent + File.separator + fn;
                    File dir = new File(path);
                    if (!dir.isDirectory())
                        continue;

                    // Only the names of directories are kept, not full paths, and each list is
                    // sorted by name.
                    dirs.add(fn);
                }
            Collections.sort(dirs);
            dirsLists.put(parent, dirs);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        adapter = new FileListAdapter(inflater, dirsLists);
        ExpandableListView mountPoints = (ExpandableListView) rootView.findViewById(R.id.elv_mount_points);
        mountPoints.setAdapter(adapter);
        mountPoints.setOnChildClickListener(adapter);
    }
}
