/*
 * Stand-in for PosPrinter of the A90S terminal's SDK (com.pos.sdk), no hardware: one thermal
 * printer. Text and images are added to a cache and print() prints it at once: what is printed
 * goes to simPrinted (a line of text as it is, an image as "bmp:" and its path), the listener gets
 * onInfo(printer, 0, 0), and the state is idle (0) again when print returns. With simHavePaper 0
 * nothing prints: the listener gets onError(printer, 2, 0), the state is 4 and print returns -1.
 * An image whose file does not exist gives -1.
 */
package com.pos.sdk.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosPrinter {

    public interface EventListener {
        void onInfo(PosPrinter printer, int infoType, int infoCode);

        void onError(PosPrinter printer, int errType, int errCode);

        void onCursorChanged(PosPrinter printer, int x, int y, int w, int h);
    }

    /** Print settings; only the font size is kept (no dots are drawn here). */
    public static class Parameters {
        private int fontSize = 24;

        public void setPrintAppendText(boolean append) {
        }

        public void setFontName(String name) {
        }

        public void setLineSpace(int space) {
        }

        public void setCharSpace(int space) {
        }

        public void setFontSize(int size) {
            fontSize = size;
        }

        public int getFontSize() {
            return fontSize;
        }

        /** 0 normal, 1 bold, 3 italic. */
        public void setFontEffet(int effect) {
        }

        public void setPrintAlign(int align) {
        }

        public void setPrintGray(int gray) {
        }
    }

    /** 0 = the printer is out of paper. */
    public static int simHavePaper = 1;

    /** Everything printed, in order. */
    public static final List<String> simPrinted = new CopyOnWriteArrayList<>();

    private EventListener listener;
    private Parameters parameters = new Parameters();
    private final List<String> cache = new ArrayList<>();
    private int state;

    public static int getNumberOfPrinters() {
        return 1;
    }

    public static PosPrinter open() {
        return new PosPrinter();
    }

    public static void getPrinterInfo(int id, PosPrinterInfo info) {
        info.mHavePaper = simHavePaper;
    }

    public void setOnEventListener(EventListener l) {
        listener = l;
    }

    public void release() {
        cache.clear();
        listener = null;
    }

    public Parameters getParameters() {
        Parameters p = new Parameters();
        p.setFontSize(parameters.getFontSize());
        return p;
    }

    public void setParameters(Parameters p) {
        parameters.setFontSize(p.getFontSize());
    }

    public void getPrintStateInfo(PosPrintStateInfo info) {
        info.mState = state;
    }

    public void cleanCache() {
        cache.clear();
    }

    /** Feeds the paper by the given steps. */
    public void setPrintCtrlFeed(short steps) {
    }

    public void addTextToCurCache(String text) {
        cache.add(text);
    }

    public int addBmpToCurCache(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        cache.add("bmp:" + path);
        return 0;
    }

    /** Prints the cache and empties it. 0 = ok. */
    public int print() {
        if (simHavePaper == 0) {
            state = 4;
            if (listener != null) {
                listener.onError(this, 2, 0);
            }
            return -1;
        }
        state = 3;
        if (listener != null) {
            listener.onInfo(this, 0, 0);
        }
        simPrinted.addAll(cache);
        cache.clear();
        state = 0;
        return 0;
    }

    public int printText(String text) {
        addTextToCurCache(text);
        return print();
    }

    public int printBmp(String path) {
        int ret = addBmpToCurCache(path);
        return ret != 0 ? ret : print();
    }
}
