/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.symefen.codelib.utils;

class Placeholder {
}
