package com.telsario.huanreader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
