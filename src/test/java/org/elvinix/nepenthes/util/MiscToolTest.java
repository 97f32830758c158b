/*
 * Checks MiscTool's text decoding, file name helpers and recursive delete in one test.
 */
package org.elvinix.nepenthes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class MiscToolTest {

    @Test
    public void textIsDecodedOnceAndFoldersAreDeletedWhole() throws Exception {
        String text = "公司 Müller";
        // Each UTF-8 byte becomes one character, the form getUTF8FromISO undoes.
        String isoReading = new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        assertEquals(text, MiscTool.getUTF8FromISO(isoReading));
        // Already-decoded text fails either the ISO-8859-1 encode (for 公司) or the UTF-8 decode
        // (the lone byte of ü), so it is returned unchanged.
        assertEquals(text, MiscTool.getUTF8FromISO(text));
        assertEquals("Müller", MiscTool.getUTF8FromISO("Müller"));

        // %2B decodes to a literal plus, while %20 gives a space.
        assertEquals("ACME Corp+ü", MiscTool.fromUTF8("ACME%20Corp%2B%C3%BC"));
        assertEquals("plain", MiscTool.fromUTF8("plain"));

        assertTrue(MiscTool.isImage("logo.JPG"));
        assertFalse(MiscTool.isImage("notes.txt"));
        assertEquals("png", MiscTool.getFileExt("a.b.png"));

        File folder = Files.createTempDirectory("misc").toFile();
        Files.createDirectories(folder.toPath().resolve("sub"));
        Files.writeString(folder.toPath().resolve("sub/a.txt"), "a");
        assertTrue(MiscTool.delete(folder));
        assertFalse(folder.exists());
    }
}
