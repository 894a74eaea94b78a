/*
 * Lists WordPress posts from one API endpoint and category in a RecyclerView whose layout depends
 * on the chosen TEMPLATE. newInstance stores the settings in the argument bundle and onCreate
 * reads them back. onCreateView gets a PostViewModel through PostViewModelFactory and passes its
 * paged list to a WordPressAdapter. It shows the view model's request state as a pull-to-refresh
 * spinner and a retry snackbar. Clicking a post starts WordPressDetailActivity with the post and
 * the right-to-left flag.
 */
package com.caldabex.bdnews24.wordpress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldabex.bdnews24.NETWORK_STATE;
import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.TEMPLATE;
import com.caldabex.bdnews24.wordpress.model.Post;
import com.google.android.material.snackbar.Snackbar;

public class WordPressFragment extends Fragment {
    private static final String ARG_TEMPLATE = "template";
    private static final String ARG_URL_API = "url-api";
    private static final String ARG_CATEGORIES = "categories";
    private static final String ARG_RTL_ENABLED = "rtl-enabled";
    private boolean rtlEnabled;
    /**
     * This default applies when the fragment was created without arguments.
     */
    private TEMPLATE template = TEMPLATE.TEMPLATE1;
    private String urlApi;
    private String categories;
    private WordPressAdapter adapter;
    private PostViewModel postViewModel;

    /**
     * The adapter calls this on a click, and onCreateView's implementation opens the detail
     * screen.
     */
    public interface Listener {
        void onWordPressItemClicked(Post item);
    }

    public WordPressFragment() {
    }

    /**
     * Values go into the argument Bundle so they come back when the system recreates the fragment.
     * The template is stored by ordinal.
     */
    public static WordPressFragment newInstance(TEMPLATE template, String urlApi, String categories, boolean rtlEnabled) {
        WordPressFragment fragment = new WordPressFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEMPLATE, template.ordinal());
        args.putString(ARG_URL_API, urlApi);
        args.putString(ARG_CATEGORIES, categories);
        args.putBoolean(ARG_RTL_ENABLED, rtlEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored ordinal is turned back into a TEMPLATE. An ordinal outside
            // TEMPLATE.values() would throw ArrayIndexOutOfBoundsException.
            template = TEMPLATE.values()[getArguments().getInt(ARG_TEMPLATE)];
            urlApi = getArguments().getString(ARG_URL_API);
            categories = getArguments().getString(ARG_CATEGORIES);
            rtlEnabled = getArguments().getBoolean(ARG_RTL_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wordpress, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Templates 1, 2 and 6 use a vertical list, 3 and 4 a two-column grid, and 5 a one-column
        // grid. A template not listed here leaves the layout manager unset.
        switch (template) {
            case TEMPLATE1:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                break;
            case TEMPLATE2:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                break;
            case TEMPLATE3:
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                break;
            case TEMPLATE4:
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                break;
            case TEMPLATE5:
                recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
                break;
            case TEMPLATE6:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                break;
        }
        Listener listener = item -> {
            Intent intent = new Intent(context, WordPressDetailActivity.class);
            // The post is passed as a Serializable extra. Both keys must match what
            // WordPressDetailActivity reads.
            intent.putExtra("post", item);
            intent.putExtra("rtl-enabled", rtlEnabled);
            getActivity().startActivity(intent);
        };
        // The factory supplies the endpoint and category. ViewModelProviders returns the same view
        // model for this fragment across configuration changes, so the list is not rebuilt on
        // rotation.
        postViewModel = ViewModelProviders.of(this, new PostViewModelFactory(getActivity(), urlApi, categories))
                .get(PostViewModel.class);
        adapter = new WordPressAdapter(getContext(), listener, template);
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // each new view registers its own.
        postViewModel.itemPagedList.observe(getViewLifecycleOwner(), (PagedList<Post> postItems) -> {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.submitList(postItems);
        });
        recyclerView.setAdapter(adapter);

        // The spinner shows only while the state is RUNNING and is cleared for every other state.
        postViewModel.getRequestState().observe(getViewLifecycleOwner(), (state) -> {
            if (state.getState() == NETWORK_STATE.RUNNING)
                swipeRefreshLayout.setRefreshing(true);
            else
                swipeRefreshLayout.setRefreshing(false);
            // On FAILED, the message is shown on the activity's content view with a Retry action
            // that calls the state's retry callback.
            if (state.getState() == NETWORK_STATE.FAILED)
                getActivity().runOnUiThread(() ->
                        Snackbar.make(getActivity().findViewById(android.R.id.content), state.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.retry), view1 -> state.getRetry().retry()).show());
        });
        // Pulling down asks the view model to reload, and the spinner then follows the request
        // state observed above.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            postViewModel.refresh();
        });

        return view;
    }
}
