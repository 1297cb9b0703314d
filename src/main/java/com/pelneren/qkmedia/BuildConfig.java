package com.pelneren.qkmedia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
