package com.caldabex.bdnews24;

/**
 * The state of a request, with a message and, for a failure, the step that retries it.
 */
public class RequestState {
    private final NETWORK_STATE state;
    private final String message;
    /**
     * PostDataSource sets it only for FAILED. RUNNING and SUCCESS carry null here.
     */
    private final IRetry retry;

    public RequestState(NETWORK_STATE state, String message, IRetry retry) {
        this.state = state;
        this.message = message;
        this.retry = retry;
    }

    public NETWORK_STATE getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public IRetry getRetry() {
        return retry;
    }
}
