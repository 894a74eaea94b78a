/*
 * Runs the WordPress post list, its tab host and ServiceGenerator against a MockWebServer on
 * 127.0.0.1. The dispatcher records each request that has a "page" query. It can first fail a set
 * number of them with 500, then serves ten posts for pages 1 and 2 and an invalid-page 400 for any
 * later page. setUp swaps in a task executor that runs loads inline and delivers their results
 * through the main looper, which idle() advances; tearDown undoes this and stops the server.
 * show() places each fragment inside a real MainActivity.
 */
package com.caldabex.bdnews24.wordpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldabex.bdnews24.MainActivity;
import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.ServiceGenerator;
import com.caldabex.bdnews24.TEMPLATE;
import com.caldabex.bdnews24.wordpress.model.Post;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The post lists and ServiceGenerator against a WordPress API on 127.0.0.1 with two pages of posts.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPressTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Pages are listed in the order they were asked for. The list is synchronized because the
     * server dispatches on its own threads.
     */
    private final List<String> pagesAsked = Collections.synchronizedList(new ArrayList<>());
    /**
     * The field is volatile because the test thread sets it while the server thread reads and
     * decrements it.
     */
    private volatile int failuresLeft;

    /**
     * Builds ten posts whose ids are page*100+i. For example, page 1 gives 101 to 110 and page 2
     * gives 201 to 210; the day of the month is i, and the link and title reuse the id.
     */
    static String posts(int page) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 10; i++) {
            json.append(i > 1 ? "," : "").append(String.format("{\"id\":%d,\"date_gmt\":\"2024-03-%02dT08:30:00\","
                    + "\"link\":\"https://news.example/%d\",\"title\":{\"rendered\":\"Post %d\"},"
                    + "\"content\":{\"rendered\":\"<p>Body</p>\"},\"_embedded\":{}}", page * 100 + i, i, page * 100 + i, page * 100 + i));
        }
        return json.append("]").toString();
    }

    @Before
    public void setUp() throws Exception {
        // Loads run at once on the calling thread; results reach the main thread as posts.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            public void executeOnDiskIO(Runnable runnable) { runnable.run(); }
            // Posting rather than running inline keeps each result pending until idle() moves the
            // main looper.
            public void postToMainThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
            public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
        });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String page = request.getRequestUrl().queryParameter("page");
                // Requests with no page query, such as the Ping calls, get an empty 200 and are
                // not recorded.
                if (page == null) {
                    return new MockResponse();
                }
                pagesAsked.add(page);
                // Each failure uses up one count, so failuresLeft = 1 fails only the first page
                // request.
                if (failuresLeft > 0) {
                    failuresLeft--;
                    return new MockResponse().setResponseCode(500);
                }
                // Past page 2 the server answers with WordPress's invalid-page error, which the
                // list has to take as the end of the data.
                return Integer.parseInt(page) > 2
                        ? new MockResponse().setResponseCode(400).setBody("{\"code\":\"rest_post_invalid_page_number\"}")
                        : new MockResponse().setBody(posts(Integer.parseInt(page)));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the delegate restores the default executor for other test classes.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, which runs posted results and the UI work
        // they trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MainActivity show(Fragment fragment) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow creates the fragment's view before idle() runs, and it replaces whatever
        // MainActivity placed in frameLayoutMain.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutMain, fragment).commitNow();
        idle();
        return activity;
    }

    @Test
    public void tabsOnePerSubtitleAndNoStripForOne() {
        String api = server.url("/wp-json/wp/v2/").toString();
        // Two id-and-title pairs give two tabs. When the second pair is left null, as on the next
        // call, the strip is GONE.
        TabLayout tabs = show(WordPressTabFragment.newInstance(TEMPLATE.TEMPLATE1, api, "3", "News", "4", "Sports", null, null, false)).findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs = show(WordPressTabFragment.newInstance(TEMPLATE.TEMPLATE1, api, "3", "News", null, null, null, null, false)).findViewById(R.id.tabLayout);
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void listPagesToTheEndRefreshesAndOpensATappedPost() throws Exception {
        MainActivity activity = show(WordPressFragment.newInstance(TEMPLATE.TEMPLATE1, server.url("/wp-json/wp/v2/").toString(), "3", true));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first request carries the category given to newInstance.
        assertEquals("3", server.takeRequest().getRequestUrl().queryParameter("categories"));
        // Each scroll to the last item can ask for the next page. Page 3 answers 400, so the count
        // stays at 20, and the extra scrolls show that no request follows the end.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
        assertEquals(20, list.getAdapter().getItemCount());
        // Page 3 is asked only once, and no error snackbar appears for it.
        assertEquals(List.of("1", "2", "3"), pagesAsked);
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection; a rename inside the library breaks this.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        idle();
        // The fourth request shows that a refresh starts again from page 1.
        assertEquals("1", pagesAsked.get(3));

        list.scrollToPosition(0);
        idle();
        // Position 0 is post 101, the first post of page 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(application).getNextStartedActivity();
        assertEquals(WordPressDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, ((Post) detail.getSerializableExtra("post")).getId());
        // The final true passed to newInstance comes out as the rtl-enabled extra.
        assertTrue(detail.getBooleanExtra("rtl-enabled", false));
    }

    @Test
    public void failedLoadShowsRetryThatLoadsAgain() {
        // The first page request gets a 500, so the list starts empty.
        failuresLeft = 1;
        WordPressFragment fragment = WordPressFragment.newInstance(TEMPLATE.TEMPLATE3, server.url("/wp-json/wp/v2/").toString(), "3", false);
        MainActivity activity = show(fragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        // snackbar_action is the snackbar's retry button.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        // The same page is asked twice: once for the failed load and once for the retry.
        assertEquals(List.of("1", "1"), pagesAsked.subList(0, 2));
        // At least 10 items are expected, since the retry may also fetch page 2 before this check.
        assertTrue(list.getAdapter().getItemCount() >= 10);

        // A view torn down while the fragment lives takes its observers with it.
        PostViewModel model = ViewModelProviders.of(fragment).get(PostViewModel.class);
        // Detaching destroys the fragment's view but keeps the fragment, so only observers bound
        // to the view's lifecycle go away.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(model.itemPagedList.hasObservers() || model.getRequestState().hasObservers());
    }

    /**
     * A minimal Retrofit interface whose GET "ping" has no page query, so the dispatcher answers
     * it with an empty 200.
     */
    interface Ping {
        @GET("ping")
        Call<ResponseBody> ping();
    }

    @Test
    public void servicesSendBasicCredentialsOrTheTokenOrNothing() throws Exception {
        String base = server.url("/").toString();
        new ServiceGenerator(application, base, null).createService(Ping.class, "reader", "secret").ping().execute();
        // A user name and password become a Basic Authorization header.
        assertEquals(Credentials.basic("reader", "secret"), server.takeRequest().getHeader("Authorization"));
        new ServiceGenerator(application, base, null).createService(Ping.class, "token-1").ping().execute();
        // A single token is sent as the Authorization header unchanged.
        assertEquals("token-1", server.takeRequest().getHeader("Authorization"));
        new ServiceGenerator(application, base, null).createService(Ping.class, "reader", "").ping().execute();
        // An empty password leads to no Authorization header at all.
        assertNull(server.takeRequest().getHeader("Authorization"));
    }
}
