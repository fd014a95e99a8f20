package com.quavitia.common.data.api;

/**
 * a status provider which converts a boolean state to a status code.
 */
public interface StatusProvider {

    /**
     * Maps a boolean state to a status code.
     */
    int getStatus(boolean isRefresh);
}
