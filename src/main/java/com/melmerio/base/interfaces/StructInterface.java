package com.melmerio.base.interfaces;

/**
 * A struct with a fixed binary layout, as exchanged with the terminal.
 */
public interface StructInterface {
    /** Length of the binary layout in bytes, padding included. */
    int size();

    /** The fields in their binary layout, size() bytes. */
    byte[] toBytes();

    /** Fills the fields from their binary layout. */
    void toBean(byte[] bytes);
}
