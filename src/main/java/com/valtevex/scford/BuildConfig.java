package com.valtevex.scford;

public final class BuildConfig { 
    public final static boolean DEBUG = true; 
}
