/*
 * Tests the file services against the folder tree they write under target/files/test. An upload
 * lands in groupID/companyID/module/moduleID/file, so with FOLDER's parameters and moduleID 7,
 * a.txt ends up at test/1/logo/7/a.txt. The tests list, size and delete those files through the
 * other services and check the disk directly.
 */
package org.elvinix.nepenthes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.elvinix.nepenthes.util.MiscTool;
import org.junit.Before;
import org.junit.Test;

public class FileServicesTest extends WebAppTest {
    private static final File GROUP = new File("target/files/test");
    /**
     * Password plus every folder parameter except moduleID and file, which each call appends.
     */
    private static final String FOLDER = PASSWORD + "&groupID=test&companyID=1&module=logo";
    private static final byte[] NONE = new byte[0];

    @Before
    public void clean() {
        // Clears earlier uploads so listings and existence checks see only this test's files; a
        // missing folder is fine, since listFiles then gives null.
        MiscTool.delete(GROUP);
    }

    private static String upload(String query, byte[] body) throws Exception {
        return post("UploadService", query, "application/octet-stream", body);
    }

    @Test
    public void uploadSavesTextAndImages() throws Exception {
        assertEquals("true", upload(FOLDER + "&moduleID=7&file=a.txt", "hello".getBytes()));
        assertEquals("hello", Files.readString(new File(GROUP, "1/logo/7/a.txt").toPath()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3 by 2 PNG, so reading it back shows the bytes arrived intact; the upper-case
        // extension stays in the saved name.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        assertEquals("true", upload(FOLDER + "&moduleID=7&file=b.PNG", png.toByteArray()));
        BufferedImage saved = ImageIO.read(new File(GROUP, "1/logo/7/b.PNG"));
        assertEquals(3, saved.getWidth());
        assertEquals(2, saved.getHeight());

        // A missing moduleID or a missing file makes the upload answer "false".
        assertEquals("false", upload(FOLDER + "&file=a.txt", NONE));
        assertEquals("false", upload(FOLDER + "&moduleID=7", NONE));
    }

    @Test
    public void getFilesListsTheFolder() throws Exception {
        upload(FOLDER + "&moduleID=7&file=a.txt", NONE);
        assertEquals("{\"Result\":[\"a.txt\"]}", post("GetFilesService", FOLDER + "&moduleID=7", "text/plain", NONE));
        // Listing a folder that was never created answers "false", as does a wrong password.
        assertEquals("false", post("GetFilesService", FOLDER + "&moduleID=8", "text/plain", NONE));
        assertEquals("false", post("GetFilesService", "servicePassword=wrong&groupID=test&companyID=1&module=logo&moduleID=7", "text/plain", NONE));
    }

    @Test
    public void getFileSizeCountsBytes() throws Exception {
        upload(FOLDER + "&moduleID=7&file=a.txt", "hello".getBytes());
        assertEquals("5", post("GetFileSizeService", FOLDER + "&moduleID=7&file=a.txt", "text/plain", NONE));
        assertEquals("false", post("GetFileSizeService", FOLDER + "&moduleID=7&file=b.txt", "text/plain", NONE));
    }

    @Test
    public void deleteFileRemovesAFileOrTheWholeFolder() throws Exception {
        upload(FOLDER + "&moduleID=7&file=a.txt", NONE);
        upload(FOLDER + "&moduleID=7&file=b.txt", NONE);
        assertEquals("true", post("DeleteFileService", FOLDER + "&moduleID=7&file=a.txt", "text/plain", NONE));
        assertFalse(new File(GROUP, "1/logo/7/a.txt").exists());
        // Without a file parameter the whole moduleID folder is removed, so the later delete
        // inside it answers "false".
        assertEquals("true", post("DeleteFileService", FOLDER + "&moduleID=7", "text/plain", NONE));
        assertFalse(new File(GROUP, "1/logo/7").exists());
        assertEquals("false", post("DeleteFileService", FOLDER + "&moduleID=7&file=a.txt", "text/plain", NONE));
    }
}
