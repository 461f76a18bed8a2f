package com.im82.famoushero.mgoogle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
	
}
