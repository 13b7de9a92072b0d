package com.vallelor.carwasher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
