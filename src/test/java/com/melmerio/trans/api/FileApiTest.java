/*
 * Exercises FileApi's raw file helpers and its INI profile helpers inside a JUnit temporary
 * folder. ReadFile_Api looks up bare names in GlobalConstants.CurAppDir, which the read test
 * points at the folder and tearDown restores. Its length argument is a 4-byte little-endian array
 * that the call rewrites with the count actually read. Every helper returns a numeric code, with 0
 * for success.
 */
package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmerio.trans.api.constants.GlobalConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileApiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can restore the directory that readStopsAtEndOfFile replaces.
     */
    private final String appDir = GlobalConstants.CurAppDir;

    @After
    public void tearDown() {
        GlobalConstants.CurAppDir = appDir;
    }

    /** Writes overwrite in place or append at the end, but never leave a gap. */
    @Test
    public void writeOverwritesOrAppendsButLeavesNoGap() throws Exception {
        // The keys subfolder does not exist yet, so the first write has to create it for the call
        // to return 0.
        String path = tmp.getRoot() + "/keys/key.dat";
        assertEquals(0, FileApi.WriteFile_Api(path, "ABCDEF".getBytes(), 0, 6));
        // Offset 2 overwrites CD in place, leaving ABxyEF.
        assertEquals(0, FileApi.WriteFile_Api(path, "xy".getBytes(), 2, 2));
        // Offset 6 equals the current size, so GH is appended, giving the 8 bytes ABxyEFGH.
        assertEquals(0, FileApi.WriteFile_Api(path, "GH".getBytes(), 6, 2));
        // Offset 9 is one past the end of the 8-byte file, so the write is refused with 2 and the
        // file stays unchanged.
        assertEquals(2, FileApi.WriteFile_Api(path, "Z".getBytes(), 9, 1));
        assertEquals("ABxyEFGH", new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals(8, FileApi.GetFileSize_Api(path));
    }

    /** A read past the end returns what is there and its count; bad offsets and names fail. */
    @Test
    public void readStopsAtEndOfFile() throws Exception {
        GlobalConstants.CurAppDir = tmp.getRoot().getPath();
        Files.write(new File(tmp.getRoot(), "param.env").toPath(), "ABCDEF".getBytes());
        byte[] buf = new byte[16];
        // Asks for 10 bytes starting at offset 4 of a 6-byte file; only E and F are there, so len
        // becomes 2.
        byte[] len = {10, 0, 0, 0};
        assertEquals(0, FileApi.ReadFile_Api("param.env", buf, 4, len));
        assertArrayEquals(new byte[] {2, 0, 0, 0}, len);
        assertEquals("EF", new String(buf, 0, 2));

        // An offset equal to the file size returns 2, a negative offset returns 1 and a missing
        // file returns 3.
        assertEquals(2, FileApi.ReadFile_Api("param.env", buf, 6, new byte[] {1, 0, 0, 0}));
        assertEquals(1, FileApi.ReadFile_Api("param.env", buf, -1, new byte[] {1, 0, 0, 0}));
        assertEquals(3, FileApi.ReadFile_Api("missing.env", buf, 0, new byte[] {1, 0, 0, 0}));
        // A name with a drive-style prefix is refused with 1.
        assertEquals(1, FileApi.ReadFile_Api("U:/param.env", buf, 0, new byte[] {1, 0, 0, 0}));
    }

    @Test
    public void profileKeysAreWrittenAndReadBack() {
        String ini = tmp.getRoot() + "/pos.ini";
        assertEquals(0, FileApi.WritePrivateProfileString_Api("POSPARAM", "TID", "12345678", ini));
        assertEquals(0, FileApi.WritePrivateProfileString_Api("POSPARAM", "MID", "898100012340003", ini));
        // Writing TID a second time replaces its value rather than adding a second key.
        assertEquals(0, FileApi.WritePrivateProfileString_Api("POSPARAM", "TID", "87654321", ini));

        byte[] buf = new byte[32];
        assertEquals(0, FileApi.GetPrivateProfileString_Api("POSPARAM", "TID", null, buf, ini));
        assertEquals("87654321", text(buf));
        assertEquals(0, FileApi.GetPrivateProfileString_Api("POSPARAM", "MID", null, buf, ini));
        assertEquals("898100012340003", text(buf));
        // The value is cut to leave room for the terminating zero.
        byte[] small = new byte[5];
        // The 5-byte buffer keeps four characters, so the 15-digit MID comes back as 8981.
        assertEquals(0, FileApi.GetPrivateProfileString_Api("POSPARAM", "MID", null, small, ini));
        assertEquals("8981", text(small));
        // For a missing key, a default value is returned with 0; with a null default, the call
        // returns 2.
        assertEquals(0, FileApi.GetPrivateProfileString_Api("POSPARAM", "PORT", "8080", buf, ini));
        assertEquals("8080", text(buf));
        assertEquals(2, FileApi.GetPrivateProfileString_Api("POSPARAM", "PORT", null, buf, ini));
    }

    @Test
    public void aRenamedSectionIsWrittenToTheFile() throws Exception {
        String ini = tmp.getRoot() + "/pos.ini";
        assertEquals(0, FileApi.WritePrivateProfileString_Api("POSPARAM", "TID", "12345678", ini));
        assertEquals(0, FileApi.ChangePrivateProfileSectionName_Api("POSPARAM", "TERMINAL", ini));
        // The renamed section header and the key line both end in CRLF.
        assertEquals("[TERMINAL]\r\nTID=12345678\r\n", new String(Files.readAllBytes(new File(ini).toPath())));
    }
}
