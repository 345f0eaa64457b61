package com.galrelix.librairie.les3suisses;

/**
 * Stands for the build-generated BuildConfig of the library module, built in release mode.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
