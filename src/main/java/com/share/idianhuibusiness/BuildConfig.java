package com.share.idianhuibusiness;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
