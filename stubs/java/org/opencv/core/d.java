package org.opencv.core;

/**
 * Stand-in for the size class of the modified OpenCV build: a width, b height.
 */
public class d {
    public double a, b;

    public d(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
