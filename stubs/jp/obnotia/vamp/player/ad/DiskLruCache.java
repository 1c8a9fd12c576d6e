// Stand-in for the VAMP SDK's bundled disk cache: value i of key "folder-name_ext" is the file dir/folder/name.i.ext, the path AdCache.getCachedPath names (the served com.jakewharton 2.0.2 writes dir/key.i and has no cleanup()); no journal, no size limit.
package jp.obnotia.vamp.player.ad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * open ignores appVersion, valueCount and maxSize and keeps no journal, so no entry is ever
 * evicted, unlike an LRU disk cache, which drops least-recently-used entries once maxSize is
 * passed.
 */
public final class DiskLruCache {
    private final File directory;

    private DiskLruCache(final File directory) {
        this.directory = directory;
    }

    public static DiskLruCache open(final File directory, final int appVersion, final int valueCount, final long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory);
    }

    public File getDirectory() {
        return directory;
    }

    private File file(final String key, final int index) {
        final int folder = key.indexOf("-");
        final int ext = key.lastIndexOf("_");
        final String name = key.substring(folder + 1, ext == -1 ? key.length() : ext) + "." + index + (ext == -1 ? "" : "." + key.substring(ext + 1));
        return new File(folder == -1 ? directory : new File(directory, key.substring(0, folder)), name);
    }

    public File get(final String key) {
        final File f = file(key, 0);
        return f.exists() ? f : null;
    }

    public Editor edit(final String key) {
        return new Editor(file(key, 0));
    }

    public void flush() {
    }

    // Clean-up hook; this stand-in keeps no stale entries.
    public void cleanup() throws IOException {
    }

    public final class Editor {
        private final File target;
        private final File temp;

        Editor(final File target) {
            this.target = target;
            this.temp = new File(target.getPath() + ".tmp");
        }

        public OutputStream newOutputStream(final int index) throws IOException {
            target.getParentFile().mkdirs();
            return new FileOutputStream(temp);
        }

        public void commit() throws IOException {
            if (!temp.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        }

        public void abort() throws IOException {
            temp.delete();
        }
    }
}
