package com.caldabex.bdnews24;

/**
 * Seven template choices; the constant order is their ordinal, so reordering changes any stored
 * ordinals.
 */
public enum TEMPLATE {
    TEMPLATE1,
    TEMPLATE2,
    TEMPLATE3,
    TEMPLATE4,
    TEMPLATE5,
    TEMPLATE6,
    TEMPLATE7
}
