package org.opencv.core;

/**
 * Stand-in for the matrix class of the modified OpenCV build: a Mat over a byte array (8-bit
 * channels; type CV_8UCn = (n - 1) << 3), with the names the code calls: a(row, col, bytes) put,
 * b(row, col, bytes) get (both run on across rows), a(rowStart, rowEnd, colStart, colEnd) submat
 * (shares the data), d() empty, g() release; and for the other stand-ins create, rows, cols.
 */
public class Mat {
    byte[] data;
    int rows, cols, channels = 1, offset, step;

    public Mat() {
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    public void create(int rows, int cols, int type) {
        int channels = (type >> 3) + 1;
        if (data != null && this.rows == rows && this.cols == cols && this.channels == channels)
            return;
        this.rows = rows;
        this.cols = cols;
        this.channels = channels;
        offset = 0;
        step = cols * channels;
        data = new byte[rows * step];
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int a(int row, int col, byte[] src) {
        return copy(row, col, src, true);
    }

    public int b(int row, int col, byte[] dst) {
        return copy(row, col, dst, false);
    }

    private int copy(int row, int col, byte[] buf, boolean put) {
        int rowBytes = cols * channels, done = 0, x = col * channels;
        for (int r = row; r < rows && done < buf.length; r++, x = 0) {
            int len = Math.min(rowBytes - x, buf.length - done), at = offset + r * step + x;
            if (put)
                System.arraycopy(buf, done, data, at, len);
            else
                System.arraycopy(data, at, buf, done, len);
            done += len;
        }
        return done;
    }

    public Mat a(int rowStart, int rowEnd, int colStart, int colEnd) {
        Mat sub = new Mat();
        sub.data = data;
        sub.channels = channels;
        sub.step = step;
        sub.rows = rowEnd - rowStart;
        sub.cols = colEnd - colStart;
        sub.offset = offset + rowStart * step + colStart * channels;
        return sub;
    }

    public boolean d() {
        return data == null || rows * cols == 0;
    }

    public void g() {
        data = null;
        rows = cols = 0;
    }
}
