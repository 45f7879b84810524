/*
 * Each entry is just valueCount plain files named key.index in one directory; there is no index
 * file, so an entry exists only when all of its files exist. Writes go through an Editor that
 * writes key.index.tmp files and renames them into place on commit. The in-memory editing set
 * blocks get, edit and remove for that key until commit or abort. Size is enforced by deleting
 * files in lastModified order at open, after each commit and on flush. Reads call
 * FileUtils.markFile on every file they open.
 */
package com.minofen.appbasemodule.image;

import com.minofen.appbasemodule.storage.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件缓存：每个 key 对应 valueCount 个文件 "key.index"，总大小超过上限时删除最久未用的文件
 */
public final class DiskCache {
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * Keys with an unfinished Editor. The set lives only in memory, so the .tmp files of edits cut
     * short by a crash are swept up by open.
     */
    private final Set<String> editing = new HashSet<String>();

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory. A directory written by another app version is emptied first.
     */
    public static DiskCache open(File directory, String appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        // String.valueOf turns a null appVersion into "null", which is what gets written and
        // compared.
        String version = String.valueOf(appVersion);
        File versionFile = new File(directory, VERSION_FILE);
        // A missing, unreadable or different version wipes every file in the directory, the old
        // version file included, and then writes the new version.
        if (!version.equals(readVersion(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            FileWriter writer = new FileWriter(versionFile);
            writer.write(version);
            writer.close();
        } else {
            // Leftovers of edits interrupted by a crash.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(TMP_SUFFIX)) {
                        f.delete();
                    }
                }
            }
        }
        DiskCache cache = new DiskCache(directory, valueCount, maxSize);
        // Trims once at open, since files left from an earlier run may exceed this maxSize.
        cache.trimToSize();
        return cache;
    }

    /**
     * Returns the first line, or null when the file is missing or unreadable, which open treats as
     * a mismatch.
     */
    private static String readVersion(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            return line;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The entry's values, or null when an entry is missing or being written.
     */
    public synchronized Snapshot get(String key) throws IOException {
        if (editing.contains(key)) {
            return null;
        }
        // All or nothing. For example, with valueCount 2, key.0 present and key.1 missing, stream
        // 0 is closed and null is returned.
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            if (!file.exists()) {
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            FileUtils.markFile(file);
            ins[i] = new FileInputStream(file);
        }
        // The caller owns the returned streams and must close them.
        return new Snapshot(ins);
    }

    /**
     * An editor for key, or null when another edit of the same key is in progress.
     */
    public synchronized Editor edit(String key) {
        if (editing.contains(key)) {
            return null;
        }
        // Marking the key here is what makes get, remove and a second edit refuse it until the
        // Editor finishes.
        editing.add(key);
        return new Editor(key);
    }

    /**
     * Deletes the entry's files. Returns false when it is being edited or has no files.
     */
    public synchronized boolean remove(String key) throws IOException {
        if (editing.contains(key)) {
            return false;
        }
        boolean removed = false;
        // Any existing file counts as a removal, so a partial entry returns true. A failed delete
        // throws at once, leaving any earlier indexes already deleted.
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("failed to delete " + file);
                }
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Deletes least recently used files until the cache fits its maximum size.
     */
    public synchronized void flush() {
        trimToSize();
    }

    /**
     * The total counts every file in the directory, including the version file and .tmp files, but
     * only value files are deleted. For example, maxSize 100 with files of 60 (oldest), 50 and 30
     * gives 140; deleting the 60 leaves 80 and the loop stops. Losing one file of an entry makes
     * get return null for that key from then on.
     */
    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest lastModified first; Long.compare avoids the overflow a subtraction could
                // give.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            String name = f.getName();
            // Keeps the version file, so the next open does not wipe the cache, and keeps the
            // temporary files of edits in progress; if only such files remain, the loop ends still
            // over the limit.
            if (VERSION_FILE.equals(name) || name.endsWith(TMP_SUFFIX)) {
                continue;
            }
            size -= f.length();
            f.delete();
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * On success, each written temp file replaces its target, and the delete before the rename
     * clears the old value. Indexes that were never written keep their previous file. On abort,
     * the temp files are deleted. The key is released either way, and the cache is trimmed only
     * after a commit.
     */
    private synchronized void completeEdit(Editor editor, boolean success) {
        for (int i = 0; i < valueCount; i++) {
            File tmp = editor.tmpFiles[i];
            if (success && tmp != null && tmp.exists()) {
                File target = valueFile(editor.key, i);
                target.delete();
                tmp.renameTo(target);
            } else if (tmp != null) {
                tmp.delete();
            }
        }
        editing.remove(editor.key);
        if (success) {
            trimToSize();
        }
    }

    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public final class Editor {
        private final String key;
        /**
         * Sized from valueCount when the Editor is created; a slot stays null until
         * newOutputStream is called for that index.
         */
        private final File[] tmpFiles = new File[valueCount];
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * Output for value index; written to a temporary file that commit puts in place.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            if (done) {
                throw new IllegalStateException("edit already finished");
            }
            // Calling this again for the same index reuses the same temporary file, and
            // FileOutputStream truncates it.
            File tmp = new File(directory, key + "." + index + TMP_SUFFIX);
            tmpFiles[index] = tmp;
            return new FileOutputStream(tmp);
        }

        public void commit() throws IOException {
            if (done) {
                throw new IllegalStateException("edit already finished");
            }
            // Set before completeEdit, so a second commit or abort is caught even if completeEdit
            // fails.
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            if (done) {
                // A no-op after commit, so abort can sit in a finally block without undoing a
                // committed edit.
                return;
            }
            done = true;
            completeEdit(this, false);
        }
    }
}
