package com.alnolia.shopping;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
