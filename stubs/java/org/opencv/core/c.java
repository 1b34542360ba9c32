package org.opencv.core;

/**
 * Stand-in for the frame-rate meter of the modified OpenCV build: a() starts, b() counts a frame,
 * c() gives the frames per second of the last full second.
 */
public class c {
    private long start;
    private int frames, fps;

    public void a() {
        start = System.currentTimeMillis();
        frames = 0;
    }

    public void b() {
        frames++;
        long t = System.currentTimeMillis() - start;
        if (t >= 1000) {
            fps = (int) (frames * 1000L / t);
            start += t;
            frames = 0;
        }
    }

    public int c() {
        return fps;
    }
}
