/*
 * Feeds the paging library with one category's WordPress posts, one numbered page at a time.
 * loadInitial asks for page 1, and loadAfter asks for the key that the previous load handed back.
 * Both go through load, which calls the API synchronously and posts RUNNING, then SUCCESS or
 * FAILED, to the shared request-state LiveData. On success it gives the next page number to the
 * callback; on failure it posts a retry step that reruns the same load on the IO executor.
 * loadInitial passes no previous key, so pages before page 1 are never asked for.
 */
package com.caldabex.bdnews24.wordpress;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.caldabex.bdnews24.NETWORK_STATE;
import com.caldabex.bdnews24.RequestState;
import com.caldabex.bdnews24.wordpress.model.Post;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pages of a category's posts, page 1 first, each asked of the WordPress API when the list needs
 * it; loads run on the paging fetch thread, so each call is synchronous.
 */
class PostDataSource extends PageKeyedDataSource<Integer, Post> {
    /**
     * Posts per request; PostViewModel uses the same value as its page size and its initial load
     * hint.
     */
    static final int PAGE_SIZE = 10;
    private final Api api;
    private final String categories;
    /**
     * Owned by PostViewModel and shared by every data source its factory makes, so observers keep
     * one stream across refreshes.
     */
    private final MutableLiveData<RequestState> requestState;

    interface Api {
        /**
         * _embed makes the API include embedded objects such as featured media, which
         * Post.Embedded reads.
         */
        @GET("posts?_embed")
        Call<List<Post>> getPosts(@Query("categories") String categories, @Query("page") int page, @Query("per_page") int perPage);
    }

    PostDataSource(Api api, String categories, MutableLiveData<RequestState> requestState) {
        this.api = api;
        this.categories = categories;
        this.requestState = requestState;
    }

    @Override
    public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, Post> callback) {
        // The retry step is this same call, so a retry repeats page 1 with the same callback; null
        // as the previous key marks that there is no page before page 1.
        load(1, (posts, next) -> callback.onResult(posts, null, next), () -> loadInitial(params, callback));
    }

    @Override
    public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, Post> callback) {
    }

    @Override
    public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, Post> callback) {
        // params.key is the page number that the previous successful load returned.
        load(params.key, callback::onResult, () -> loadAfter(params, callback));
    }

    private void load(int page, BiConsumer<List<Post>, Integer> result, Runnable again) {
        // postValue is used rather than setValue because this runs on the fetch thread, not the
        // main thread.
        requestState.postValue(new RequestState(NETWORK_STATE.RUNNING, null, null));
        List<Post> posts;
        try {
            // Example: page 3 with per_page set to PAGE_SIZE asks for the category's posts 21 to
            // 30.
            Response<List<Post>> response = api.getPosts(categories, page, PAGE_SIZE).execute();
            if (page > 1 && response.code() == 400) {
                // WordPress answers 400 for a page past the last one: the list ends there.
                posts = Collections.emptyList();
            } else if (response.isSuccessful() && response.body() != null) {
                posts = response.body();
            } else {
                // Thrown here so that every failure, whether HTTP or network, reaches the single
                // catch below.
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
        } catch (IOException | RuntimeException e) {
            // The retry re-posts the load to the IO executor, so the synchronous call runs off
            // whatever thread invokes retry.
            requestState.postValue(new RequestState(NETWORK_STATE.FAILED, e.getMessage(),
                    () -> ArchTaskExecutor.getIOThreadExecutor().execute(again)));
            // The paging callback is not called, so the list waits until the retry succeeds.
            return;
        }
        requestState.postValue(new RequestState(NETWORK_STATE.SUCCESS, null, null));
        // An empty page gives a null next key, which ends paging; otherwise the next key is page +
        // 1. Example: a full page 2 hands back 3, while the empty answer for a past-the-end 400
        // hands back null.
        result.accept(posts, posts.isEmpty() ? null : page + 1);
    }
}
