package org.elvinix.nepenthes.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * @desc Text and file helpers shared by the services
 */
public class MiscTool {

    /**
     * Turn text whose characters are the ISO-8859-1 reading of UTF-8 bytes
     * into the text those bytes spell; text that is already decoded comes back unchanged
     *
     * @param text
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getUTF8FromISO(String text) throws UnsupportedEncodingException {
        try {
            // The ISO-8859-1 encoder fails on any character above U+00FF, such as "公司", and the
            // UTF-8 decoder fails on bytes that are not valid UTF-8, such as the lone ü in
            // "Müller". Either failure lands in the catch, so input that is already decoded comes
            // back as it was.
            return StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(text))).toString();
        } catch (CharacterCodingException ex) {
            return text;
        }
    }

    /**
     * Decode a URL-encoded (UTF-8) value, the inverse of what the services send out
     *
     * @param value
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String fromUTF8(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    /**
     * Get the extension after the last dot of a file name
     *
     * @param file
     * @return
     */
    public static String getFileExt(String file) {
        // With no dot, lastIndexOf gives -1, so the whole name is returned. "a.b.png" gives "png".
        return file.substring(file.lastIndexOf(".") + 1);
    }

    /**
     * Tell whether a file name is that of an image ImageIO reads and writes
     *
     * @param file
     * @return
     */
    public static boolean isImage(String file) {
        // The extension is lowercased first so "logo.JPG" still counts as an image.
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(getFileExt(file).toLowerCase());
    }

    /**
     * Tell whether a path, once its ".." segments and links are resolved, stays inside a folder
     *
     * @param folder
     * @param file
     * @return
     * @throws IOException
     */
    public static boolean isInside(String folder, File file) throws IOException {
        // Path.startsWith compares whole name elements, so "files2" is not inside "files".
        // Canonical resolution can throw IOException.
        return file.getCanonicalFile().toPath().startsWith(new File(folder).getCanonicalFile().toPath());
    }

    /**
     * Delete a file, or a folder with all that it holds
     *
     * @param file
     * @return true when it is gone
     */
    public static boolean delete(File file) {
        // listFiles is null for a plain or missing file, which ends the recursion. Children go
        // first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
