package cn.com.lornelix;

/**
 * A piece of text and its font size (pixels), one run of a line given to
 * {@link Printer#addText(android.os.Bundle, java.util.List)}.
 */
public class Intchar {

    final String data;
    final int size;

    public Intchar(String data, int size) {
        this.data = data;
        this.size = size;
    }
}
