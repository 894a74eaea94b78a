package com.caldabex.bdnews24;

/**
 * Progress of a network request: still running, succeeded, or failed.
 */
public enum NETWORK_STATE {
    RUNNING,
    SUCCESS,
    FAILED
}
