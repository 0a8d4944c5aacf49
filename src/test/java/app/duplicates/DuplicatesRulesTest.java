/*
 * Tests FileComparer and DuplicateGroups on small files in a temporary folder. The first test
 * checks that comparing content separates same-length files that differ only in their first or
 * last byte. The second checks two removals. Removing a group's key file moves the group to the
 * next file. Removing a file that leaves one file behind drops the whole group.
 */
package app.duplicates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

public class DuplicatesRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, byte[] content) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void fileComparerTellsSameLengthFilesApart() throws IOException {
        byte[] content = new byte[5000];
        Arrays.fill(content, (byte) 7);
        File original = file("original", content);
        File copy = file("copy", content.clone());
        // copy was cloned before this change, so it stays identical to original. Byte 4999 is set
        // back afterwards, so firstByte differs only at index 0.
        content[4999] = 8;
        File lastByte = file("lastByte", content.clone());
        content[4999] = 7;
        content[0] = 8;
        File firstByte = file("firstByte", content);
        assertTrue(FileComparer.isContentEqual(original, copy));
        assertFalse(FileComparer.isContentEqual(original, lastByte));
        assertFalse(FileComparer.isContentEqual(original, firstByte));
    }

    @Test
    public void removeFileReKeysAGroupAndDropsASingleOne() throws IOException {
        File key = file("key", new byte[10]);
        File second = file("second", new byte[10]);
        File third = file("third", new byte[10]);
        File other = file("other", new byte[20]);
        File otherCopy = file("otherCopy", new byte[20]);
        DuplicateGroups groups = new DuplicateGroups();
        groups.addGroup(key, new LinkedList<>(Arrays.asList(key, second, third)));
        groups.addGroup(other, new LinkedList<>(Arrays.asList(other, otherCopy)));

        groups.removeFile(key);
        assertNull(groups.getGroup(key));
        assertEquals(Arrays.asList(second, third), groups.getGroup(second));
        assertEquals(Arrays.asList(other, second), groups.getSortedFiles(0));

        // Removing otherCopy leaves other alone in its group, so that group is dropped and only
        // the one keyed by second remains.
        groups.removeFile(otherCopy);
        assertNull(groups.getGroup(other));
        assertEquals(1, groups.groups.size());
    }
}
