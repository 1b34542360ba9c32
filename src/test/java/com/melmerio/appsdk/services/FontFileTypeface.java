package com.melmerio.appsdk.services;

import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;

/**
 * Robolectric's legacy Typeface, whose font files are read from the host's disk as Android reads
 * them: a missing file throws, where the legacy shadow makes a typeface of any name. Registered for
 * every test in robolectric.properties, so that all test classes share one sandbox.
 */
@Implements(Typeface.class)
public class FontFileTypeface extends ShadowLegacyTypeface {

    @Implementation
    protected static Typeface createFromFile(String path) {
        if (!new File(path).exists()) {
            throw new RuntimeException("Font not found " + path);
        }
        return ShadowLegacyTypeface.createFromFile(path);
    }
}
