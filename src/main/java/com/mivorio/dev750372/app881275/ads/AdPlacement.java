package com.mivorio.dev750372.app881275.ads;

/**
 * Where in the app an ad is shown.
 */
public enum AdPlacement {
    /**
     * The only constant, so values() holds just this one.
     */
    CONTENT
}
