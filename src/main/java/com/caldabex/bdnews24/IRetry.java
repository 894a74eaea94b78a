/*
 * Single-method callback that implementers use to run an action again.
 */
package com.caldabex.bdnews24;

public interface IRetry {
    void retry();
}
