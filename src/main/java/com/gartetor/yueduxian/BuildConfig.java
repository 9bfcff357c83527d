package com.gartetor.yueduxian;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
