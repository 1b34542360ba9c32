package org.opencv.core;

/**
 * Stand-in for the matrix type constants of the modified OpenCV build: a is CV_8UC1.
 */
public class b {
    public static final int a = 0;
}
