/*
 * Static helpers that read and write whole files as UTF-8 text and delete a file or a directory
 * tree. Each stream is closed in a finally block, so the file is released even when write or read
 * throws an IOException.
 */
package app.dialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Writes the text as UTF-8, appending or replacing the file's content. */
    public static void writeString(File file, String text, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the directories cannot be made, the
            // FileOutputStream below throws FileNotFoundException instead.
            parent.mkdirs();
        }
        // With append false the file is truncated to zero length on open; with true the new bytes
        // go after its current end.
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(UTF_8));
            out.flush();
        } finally {
            out.close();
        }
    }

    /** The whole file read as UTF-8. */
    public static String readString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and n can be below 8192, so only the first n
            // bytes are copied each pass.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded once, all together, so a multi-byte character split across two
            // reads still decodes whole.
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /** Deletes a file, or a directory with its content; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles can return null for an unreadable directory; then only the final delete is
        // tried, and it fails if the directory is not empty.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored here; if any child is left, the parent's
                // delete below fails and the method returns false.
                delete(child);
            }
        }
        return file.delete();
    }
}
