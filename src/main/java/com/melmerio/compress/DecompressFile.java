/*
 * Command-line tool that reverses the gzip step. main validates the source file and chooses an
 * output path. decompress then reads the source through a GZIPInputStream in 4096-byte chunks and
 * writes the plain bytes out. Errors, including input that is not gzip data, are logged and
 * printed, not thrown.
 */
package com.melmerio.compress;

import com.melmerio.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class DecompressFile {

    private static void usage() {
        System.out.println("decompress.bat SrcFile [OutFile]");
    }

    private static void decompress(File srcFile, File outFile) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(outFile);
            GZIPInputStream gZIPInputStream = new GZIPInputStream(in);
            in = gZIPInputStream;
            byte[] buff = new byte[4096];
            int length;
            while (true) {
                length = gZIPInputStream.read(buff, 0, buff.length);
                if (length <= 0) {
                    break;
                }
                out.write(buff, 0, length);
            }
            // out is closed before success is printed, so the file is complete by then; the second
            // close in finally has no effect.
            out.close();
            System.out.println("解压文件" + srcFile.getPath() + "成功");
            System.out.println("输出文件" + outFile.getPath());
            System.out.println("可用UE打开查看内容");
        } catch (Exception e) {
            Log.writeLog(e);
            e.printStackTrace();
            System.out.println("解压缩文件失败");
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
            DecompressFile.usage();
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
            // The default output name appends .txt: report.jz becomes report.jz.txt.
            outFile = new File(argv[0] + ".txt");
        }
        DecompressFile.decompress(srcFile, outFile);
    }
}
