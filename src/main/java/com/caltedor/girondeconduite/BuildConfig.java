package com.caltedor.girondeconduite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
