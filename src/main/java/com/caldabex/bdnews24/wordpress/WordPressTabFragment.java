/*
 * Hosts up to three WordPressFragment lists for one API endpoint and template in a ViewPager with
 * tabs. newInstance packs the template ordinal, endpoint, three category/subtitle pairs and the
 * right-to-left flag into the arguments, and onCreate restores them. onCreateView builds the pages
 * through the inner ViewPagerAdapter: the first always, the second and third only when their
 * subtitle is present. The tab strip is hidden when only one page results.
 */
package com.caldabex.bdnews24.wordpress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.TEMPLATE;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WordPressTabFragment extends Fragment {

    private static final String ARG_TEMPLATE = "template";
    private static final String ARG_URL_API = "url-api";
    private static final String ARG_CATEGORY1 = "category1";
    private static final String ARG_SUBTITLE1 = "subtitle1";
    private static final String ARG_CATEGORY2 = "category2";
    private static final String ARG_SUBTITLE2 = "subtitle2";
    private static final String ARG_CATEGORY3 = "category3";
    private static final String ARG_SUBTITLE3 = "subtitle3";
    private static final String ARG_RTL_ENABLED = "rtl-enabled";
    private boolean rtlEnabled;
    /**
     * This is set only from the arguments, which newInstance always fills.
     */
    private TEMPLATE template;
    private String category1;
    private String subtitle1;
    private String category2;
    private String subtitle2;
    private String category3;
    private String subtitle3;
    private String urlApi;

    public WordPressTabFragment() {
    }

    /**
     * Pairs 2 and 3 are optional. A null subtitle drops that tab, whatever its category is.
     */
    public static WordPressTabFragment newInstance(TEMPLATE template, String urlApi,
                                                   String category1, String subtitle1,
                                                   String category2, String subtitle2,
                                                   String category3, String subtitle3,
                                                   boolean rtlEnabled) {
        WordPressTabFragment fragment = new WordPressTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEMPLATE, template.ordinal());
        args.putString(ARG_URL_API, urlApi);
        args.putString(ARG_CATEGORY1, category1);
        args.putString(ARG_SUBTITLE1, subtitle1);
        args.putString(ARG_CATEGORY2, category2);
        args.putString(ARG_SUBTITLE2, subtitle2);
        args.putString(ARG_CATEGORY3, category3);
        args.putString(ARG_SUBTITLE3, subtitle3);
        args.putBoolean(ARG_RTL_ENABLED, rtlEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The template is restored from its ordinal, in the same way WordPressFragment does
            // it.
            template = TEMPLATE.values()[getArguments().getInt(ARG_TEMPLATE)];
            urlApi = getArguments().getString(ARG_URL_API);
            category1 = getArguments().getString(ARG_CATEGORY1);
            subtitle1 = getArguments().getString(ARG_SUBTITLE1);
            category2 = getArguments().getString(ARG_CATEGORY2);
            subtitle2 = getArguments().getString(ARG_SUBTITLE2);
            category3 = getArguments().getString(ARG_CATEGORY3);
            subtitle3 = getArguments().getString(ARG_SUBTITLE3);
            rtlEnabled = getArguments().getBoolean(ARG_RTL_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The first page is always added, with subtitle1 as its tab title, even when that is null.
        adapter.addFragment(WordPressFragment.newInstance(template, urlApi, category1, rtlEnabled), subtitle1);
        // Only the subtitle is tested. If subtitle2 is set and category2 is null, a page is still
        // added and its category is passed as null.
        if (subtitle2 != null)
            adapter.addFragment(WordPressFragment.newInstance(template, urlApi, category2, rtlEnabled), subtitle2);
        if (subtitle3 != null)
            adapter.addFragment(WordPressFragment.newInstance(template, urlApi, category3, rtlEnabled), subtitle3);
        // The page count ranges from 1 to 3. With a single page the tab strip is hidden, but the
        // pager still shows that page.
        if (adapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.setAdapter(adapter);
        // Tabs are created from getPageTitle, so this runs after the adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * refers to the same page in each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreateView. FragmentPagerAdapter calls this only
            // when the manager has no fragment for that position yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * All pages are added before the adapter is attached to the pager. No notifyDataSetChanged
         * is sent, so pages added later would not be announced.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title stored at the same index as its page.
            return fragmentTitleList.get(position);
        }
    }
}
