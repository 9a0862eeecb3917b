package com.example.ccztquery2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
