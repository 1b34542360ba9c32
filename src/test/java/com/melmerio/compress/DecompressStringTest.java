package com.melmerio.compress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

@RunWith(RobolectricTestRunner.class)
public class DecompressStringTest {

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void gzippedTextComesBackInItsCharset() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("发票 ").append(i).append(" 合计 12.50\n"); // more than one 4096-byte read
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(text.toString().getBytes("GBK"));
        out.close();

        assertEquals(text.toString(), DecompressString.decompress(hex(gz.toByteArray()), "GBK"));
    }

    @Test(expected = ZipException.class)
    public void dataThatIsNotGzipThrows() throws Exception {
        DecompressString.decompress(hex("plain text".getBytes("UTF-8")), "UTF-8");
    }
}
