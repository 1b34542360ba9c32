/*
 * Stand-in for the native library "java_camera" of the modified OpenCV build that Preview and
 * DecodeUtils load: empty, as the OpenCV stand-in (stubs/java/org/opencv) is pure Java.
 */
