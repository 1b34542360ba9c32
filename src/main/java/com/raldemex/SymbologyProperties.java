/*
 * Single-method contract each symbology settings class implements to push its fields out.
 */
package com.raldemex;

public interface  SymbologyProperties {
    void saveProperties();
}
