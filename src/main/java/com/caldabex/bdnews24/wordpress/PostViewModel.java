/*
 * Gives the screen a LiveData of paged posts and the request state of the latest load. The factory
 * makes a fresh PostDataSource each time the paged list is built or invalidated, and every source
 * shares the one request-state LiveData. refresh invalidates the current source, and the paging
 * library then asks the factory for a new one starting at page 1.
 */
package com.caldabex.bdnews24.wordpress;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.caldabex.bdnews24.RequestState;
import com.caldabex.bdnews24.wordpress.model.Post;

/**
 * The paged posts of one category and the state of their latest request.
 */
public class PostViewModel extends ViewModel {
    public final LiveData<PagedList<Post>> itemPagedList;
    private final MutableLiveData<RequestState> requestState = new MutableLiveData<>();
    /**
     * Set when the paged list asks the factory for a source; refresh needs the list to have
     * created one first.
     */
    private PostDataSource dataSource;

    PostViewModel(PostDataSource.Api api, String categories) {
        DataSource.Factory<Integer, Post> factory = new DataSource.Factory<Integer, Post>() {
            @Override
            public DataSource<Integer, Post> create() {
                dataSource = new PostDataSource(api, categories, requestState);
                return dataSource;
            }
        };
        // Placeholders are off because the total count of posts is unknown, and the first load
        // asks for just one page.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PostDataSource.PAGE_SIZE)
                .setInitialLoadSizeHint(PostDataSource.PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();
        // The returned LiveData starts loading once it has an active observer.
        itemPagedList = new LivePagedListBuilder<>(factory, config).build();
    }

    public LiveData<RequestState> getRequestState() {
        return requestState;
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        dataSource.invalidate();
    }
}
