/*
 * Command-line tool that gzips one file. main checks that an argument was given and that the
 * source is an existing regular file, then picks the output path. compress then streams the source
 * through a GZIPOutputStream in 4096-byte chunks and prints the outcome. Failures are logged and
 * printed rather than thrown.
 */
package com.melmerio.compress;

import com.melmerio.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressFile {

    private static void usage() {
        System.out.println("compress.bat SrcFile [OutFile]");
    }

    private static void compress(File srcFile, File outFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(outFile);
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(out);
            byte[] buff = new byte[4096];
            int length;
            while (true) {
                length = in.read(buff, 0, buff.length);
                // read returns -1 at end of file, and with a non-empty buffer it never returns 0,
                // so this ends the loop only at end of input.
                if (length <= 0) {
                    break;
                }
                gZIPOutputStream.write(buff, 0, length);
            }
            // Closing the gzip stream writes its trailer and closes out; without this call the
            // output would lack its final bytes. The later close of out in finally then has no
            // effect.
            gZIPOutputStream.close();
            System.out.println("压缩文件" + srcFile.getPath() + "成功");
            System.out.println("输出文件" + outFile.getPath());
            System.out.println("可用UE以16进制模式打开查看内容");
        } catch (Exception e) {
            Log.writeLog(e);
            e.printStackTrace();
            System.out.println("压缩文件失败");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.writeLog(e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.writeLog(e);
                }
            }
        }
    }

    public static void main(String argv[]) {
        if (argv == null || argv.length < 1 ) {
            CompressFile.usage();
            // exit stops here, so argv[0] below is never read from an empty array.
            System.exit(1);
        }

        File srcFile = new File(argv[0]);
        if (!srcFile.exists()) {
            System.out.println("文件" + srcFile.getName() + "不存在");
            System.exit(1);
        }
        if (!srcFile.isFile()) {
            System.out.println(srcFile.getName() + "不是文件");
            System.exit(1);
        }
        File outFile;
        if (argv.length > 1) {
            outFile = new File(argv[1]);
        } else {
            // Without an output argument, .jz is appended to the source name: data.log becomes
            // data.log.jz.
            outFile = new File(argv[0] + ".jz");
        }
        CompressFile.compress(srcFile, outFile);
    }
}
