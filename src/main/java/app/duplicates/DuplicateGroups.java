/*
 * Holds the groups of identical files as an insertion-ordered map from one file of each group to
 * the list of files in that group; when built by the scan task, the key is also the list's first
 * element. Callers read the groups by sort mode, by position or by key. removeFile keeps the map
 * consistent: it drops groups that fall to one file and re-keys a group whose key file is removed.
 */
package app.duplicates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.files.scan.task.FileSizeComparator;
import app.util.UtilityMethods;

public class DuplicateGroups {
    /**
     * LinkedHashMap keeps insertion order, so sort mode 0 and getGroupAt positions follow the
     * order in which groups were added, which is ascending file length when filled by the scan
     * task.
     */
    public LinkedHashMap<File, LinkedList<File>> groups;

    public DuplicateGroups() {
        groups = new LinkedHashMap<>();
    }

    /**
     * An existing key gets the new files appended; otherwise the given list itself is stored, not
     * a copy, so later changes to that list show up in the group.
     */
    public void addGroup(File file, LinkedList<File> listOfFiles) {
        if (groups.containsKey(file)) {
            groups.get(file).addAll(listOfFiles);
        } else {
            groups.put(file, listOfFiles);
        }
    }

    /**
     * Mode 0 keeps insertion order and mode 2 sorts a copy of the keys with FileSizeComparator.
     * Mode 3 calls sortByGroupSize on the map itself and then re-reads the keys, so any reordering
     * it makes to groups is picked up. Any other value, such as 1, also returns insertion order.
     */
    public List<File> getSortedFiles(int sortMode) {
        List<File> filesList;

        filesList = new ArrayList<File>(groups.keySet());
        if (sortMode == 0)
            return filesList;

        if (sortMode == 2)
            Collections.sort(filesList, new FileSizeComparator());

        if (sortMode == 3) {
            UtilityMethods.sortByGroupSize(groups);
            filesList = new ArrayList<File>(groups.keySet());
        }

        return filesList;
    }

    public LinkedList<File> getGroupAt(int groupPosition) {
        // Positions past the end give null, and so do negative ones, because the counter starts at
        // 0 and never equals them.
        if ((groups != null) && (groupPosition < groups.size())) {
            int i = 0;
            for (LinkedList<File> group : groups.values()) {
                if (i == groupPosition)
                    return group;
                i++;
            }
        }

        return null;
    }

    public LinkedList<File> getGroup(File file) {
        return groups.get(file);
    }

    public void removeFile(File file) {
        // Only groups whose key has the same length as the file are searched, since every file in
        // a group has the key's length.
        long fileSize = file.length();
        // Changing groups inside this loop is allowed only because each branch that does so
        // returns at once, before the iterator is used again.
        for (Map.Entry<File, LinkedList<File>> group : groups.entrySet()) {
            if (group.getKey().length() != fileSize)
                continue;

            LinkedList<File> files = group.getValue();
            Iterator<File> i = files.iterator();

            while (i.hasNext()) {
                File f = i.next();
                try {
                    if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                        i.remove();
                        // Example: removing b from [a, b] leaves [a]; one file is no longer a
                        // duplicate, so the whole group is dropped.
                        if (files.size() <= 1) {
                            groups.remove(group.getKey());
                            return;
                        }

                        // Example: removing key a from [a, b, c] leaves [b, c], which is stored
                        // again under b; put appends, so this group moves to the end of the order.
                        if (file.getAbsolutePath().equals(group.getKey().getAbsolutePath())) {
                            File key = group.getKey();
                            groups.remove(key);
                            File origFile = files.get(0);
                            groups.put(origFile, files);
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Drops every group that has one file or none, since such a group shows no duplicate.
     */
    public void removeSingleGroups() {

        Iterator<Map.Entry<File, LinkedList<File>>> i = groups.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<File, LinkedList<File>> entry = i.next();
            if (entry.getValue().size() <= 1)
                i.remove();
        }
    }

    @Override
    public String toString() {

        String res = "";
        for (LinkedList<File> group : groups.values()) {
            for (File f : group)
                res += f + "\n";
        }

        return res;
    }
}
