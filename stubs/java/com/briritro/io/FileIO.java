// Stand-in for the maker's utility library (not served by any registry): small file helpers on
// paths given as strings.
package com.briritro.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileIO {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the directory and its missing parents; true when the directory exists afterwards.
     */
    public static boolean mkdirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * The parent directory of the path, or null when it has none.
     */
    public static String parentOf(String path) {
        return new File(path).getParent();
    }

    /**
     * Creates the missing parent directories of the file; a failure shows when the file is opened.
     */
    public static void createParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * Writes the text to the file in the named charset, replacing what it held; missing parent
     * directories are created first.
     */
    public static void write(String path, String text, String charset) throws IOException {
        File file = new File(path);
        createParentDirs(file);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset)) {
            writer.write(text);
        }
    }
}
