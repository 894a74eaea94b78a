/*
 * Drives the post detail screen and the photo viewer under Robolectric. Each test builds a Post by
 * parsing JSON with Gson, opens WordPressDetailActivity with an Intent carrying that post and a
 * direction flag, and then checks the HTML last loaded into the WebView, the featured image, the
 * menu actions or how links are handled. The last test serves a real PNG from a MockWebServer so
 * that Picasso can load it into PhotoViewActivity. setUp registers Picasso's provider before any
 * activity is built.
 */
package com.caldabex.bdnews24.wordpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.caldabex.bdnews24.PhotoViewActivity;
import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.wordpress.model.Post;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The post detail screen, started with a post as WordPressFragment sends it, and PhotoViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPressDetailActivityTest {
    /**
     * Robolectric's application is the context for every Intent here, and its shadow records the
     * activities that get started.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric does not create the manifest's providers; Picasso takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.caldabex.bdnews24.com.squareup.picasso");
    }

    private static Post post(String title, String embedded) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson("{\"id\":7,\"date_gmt\":\"2024-03-01T08:30:00\","
                + "\"link\":\"https://news.example/7\",\"title\":{\"rendered\":\"" + title + "\"},"
                + "\"content\":{\"rendered\":\"<p>Body text</p>\"},\"_embedded\":" + embedded + "}", Post.class);
    }

    /**
     * setup() runs create, start and resume, so the page is already loaded when this returns. The
     * "post" and "rtl-enabled" extras are the same ones WordPressTest expects the list to send.
     */
    private WordPressDetailActivity open(Post post, boolean rtl) {
        Intent intent = new Intent(application, WordPressDetailActivity.class).putExtra("post", post).putExtra("rtl-enabled", rtl);
        return Robolectric.buildActivity(WordPressDetailActivity.class, intent).setup().get();
    }

    /**
     * The shadow records every load call, which lets the tests read back the HTML the activity
     * produced.
     */
    private static ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void postShowsAsAPageWithTitleDateContentAndDirection() {
        // The base URL is the post's link, so relative links in the content resolve against it.
        ShadowWebView.LoadDataWithBaseURL page = page(open(post("A &amp; B", "{}"), true)).getLastLoadDataWithBaseURL();
        assertEquals("https://news.example/7", page.baseUrl);
        assertTrue(page.data.startsWith("<html dir='rtl'>"));
        // The title already arrives HTML-escaped and appears in the page unchanged.
        assertTrue(page.data.contains("<h3>A &amp; B</h3>"));
        // Only the year is checked, so the assert holds whatever date format or time zone the page
        // uses.
        assertTrue(page.data.contains("2024") && page.data.contains("<p>Body text</p>"));
        // An empty title drops the h3 element entirely, and rtl false gives an html tag with no
        // dir attribute.
        page = page(open(post("", "{}"), false)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.startsWith("<html><head>"));
        assertFalse(page.data.contains("<h3>"));
    }

    @Test
    public void featuredImageOpensPhotoViewAndIsGoneWithoutMedia() {
        // The featured media's source_url is what PhotoViewActivity receives; the click test does
        // not need the image to load.
        WordPressDetailActivity activity = open(post("T", "{\"wp:featuredmedia\":[{\"source_url\":\"http://127.0.0.1:9/f.jpg\"}]}"), false);
        ImageView image = activity.findViewById(R.id.imgFeatured);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees a
        // new one.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/f.jpg", photo.getStringExtra("imageUrl"));
        assertEquals("https://news.example/7", photo.getStringExtra("shareUrl"));
        // With an empty "_embedded" object there is no featured image, and the view is GONE.
        assertEquals(View.GONE, open(post("T", "{}"), false).findViewById(R.id.imgFeatured).getVisibility());
    }

    @Test
    public void shareSendsTextTitleAndLinkAndUpCloses() {
        WordPressDetailActivity activity = open(post("A &amp; B", "{}"), false);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser, so the actual share intent is the EXTRA_INTENT nested
        // inside the started one.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is share_text, a blank line, the title with "&amp;" decoded to "&", a blank
        // line, and the link.
        assertEquals(activity.getString(R.string.share_text) + "\n\nA & B\n\nhttps://news.example/7", share.getStringExtra(Intent.EXTRA_TEXT));
        // android.R.id.home is the toolbar's Up button, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksWithAKeyLeaveTheApp() {
        WordPressDetailActivity activity = open(post("T", "{}"), false);
        WebView webView = activity.findViewById(R.id.webView);
        // An overridden link returns true and starts an activity whose data is the URL. The post's
        // own site returns false, stays in the WebView and starts nothing.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.jugantor.com/news"));
        assertEquals("https://www.jugantor.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/8"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A key's link that no installed app can open stays on the post.
        shadowOf(application).checkActivities(true);
        // Once checkActivities(true) is set, starting an intent that nothing resolves throws. This
        // assert passes only if the client catches that and still reports the URL as handled.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoViewShowsItsImageAndSharesItsUrl() throws Exception {
        Buffer png = new Buffer();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(png));
        // Port 0 lets the system pick a free port; server.url then builds URLs with it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Intent intent = new Intent(application, PhotoViewActivity.class)
                .putExtra("imageUrl", server.url("/photo.png").toString()).putExtra("shareUrl", "https://news.example/7");
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.photoView);
        // The loop is capped at 100 rounds of 50 ms of real sleep, about 5 s in all. The sleep
        // gives Picasso's background threads time to fetch and decode the image.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            // Picasso hands results on in batches, after a delay on the clock that idleFor moves.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Recorded requests stay queued, so takeRequest still returns the photo request after
        // shutdown.
        server.shutdown();
        assertNotNull(photo.getDrawable());
        assertEquals("/photo.png", server.takeRequest().getPath());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the ending is checked, so the prefix of the share text can change without breaking
        // this test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://news.example/7"));
    }
}
