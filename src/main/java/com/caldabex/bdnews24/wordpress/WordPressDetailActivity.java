/*
 * Shows one WordPress post that arrives in the launching intent as a serialized Post under "post",
 * with a right-to-left flag under "rtl-enabled". onCreate starts loading an interstitial and two
 * banner ads, then binds the toolbar and featured image, and builds an HTML page for the WebView
 * from the post's title, GMT date and rendered content. Links in that page that contain any of a
 * fixed set of keys are handed to other apps instead of loading in place. The share menu item
 * sends the title and link as plain text. Back and Up show the interstitial if it has finished
 * loading, and onDestroy releases all three ad objects.
 */
package com.caldabex.bdnews24.wordpress;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldabex.bdnews24.PhotoViewActivity;
import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.wordpress.model.Post;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import java.text.DateFormat;

public class WordPressDetailActivity extends AppCompatActivity {
    private final String TAG = WordPressDetailActivity.class.getSimpleName();
    private Post post;
    private boolean rtlEnabled;
    private AdvancedWebView webView;
    private ImageView imgFeatured;
    /**
     * Medium date with short time in the device's default locale, used for the coloured date line
     * under the title.
     */
    private DateFormat mediumFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private static final String ARG_URL_HANDLING = "url-handling";
    private String urlHandling;
    /**
     * Stays empty until onCreate splits urlHandling, so the link check loops zero times before
     * that.
     */
    private String[] urlKeys = new String[]{};
    /**
     * Loaded in onCreate, shown only from displayInterstitial and released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    AdView adViewfb, adViewfbBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordpress_detail);
        // The ad SDK is initialised before any ad object in this activity is created.
        AudienceNetworkAds.initialize(this);
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Each callback only logs. After a failed load isAdLoaded stays false, so
        // displayInterstitial shows nothing.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // Loading starts as soon as the post opens, and displayInterstitial shows the ad only if
        // loading has completed by the time back is pressed.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
        // Instantiate an AdView view
        adViewfb = new AdView(this, "YOUR_BANNER_TOP_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

// Find the Ad Container
        LinearLayout adContainerfb = findViewById(R.id.banner_containerTop);

// Add the ad view to your activity layout
        adContainerfb.addView(adViewfb);

// Request an ad
        adViewfb.loadAd();

        // The bottom ad uses the 250dp-tall rectangle size in a separate container.
        adViewfbBottom = new AdView(this, "YOUR_BANNER_BOTTOM_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);

// Find the Ad Container
        LinearLayout adContainerfbBottom = findViewById(R.id.banner_containerBottom);

// Add the ad view to your activity layout
        adContainerfbBottom.addView(adViewfbBottom);

// Request an ad
        adViewfbBottom.loadAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clicks on the Up arrow arrive as android.R.id.home in onOptionsItemSelected, which sends
        // them through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imgFeatured = findViewById(R.id.imgFeatured);
        webView = findViewById(R.id.webView);

        // The launching intent must carry the post under "post". WordPressFragment's click
        // listener puts it there along with "rtl-enabled".
        post = (Post) getIntent().getSerializableExtra("post");
        rtlEnabled = getIntent().getBooleanExtra("rtl-enabled", false);

        // Only the first featured-media entry is used. With a null or empty array, the image view
        // is removed from the layout with GONE.
        if (post.getEmbeded().getFeaturedMedia() != null && post.getEmbeded().getFeaturedMedia().length > 0) {
            Picasso.get().load(post.getEmbeded().getFeaturedMedia()[0].getSourceUrl()).into(imgFeatured);
            // Tapping the image opens PhotoViewActivity with the same source URL and the post's
            // link as extras.
            imgFeatured.setOnClickListener(view -> {
                Intent intent = new Intent(WordPressDetailActivity.this, PhotoViewActivity.class);
                intent.putExtra("imageUrl", post.getEmbeded().getFeaturedMedia()[0].getSourceUrl());
                intent.putExtra("shareUrl", post.getLink());
                startActivity(intent);
            });
        } else {
            imgFeatured.setVisibility(View.GONE);
        }

        StringBuilder stringBuilder = new StringBuilder();

        // The style block caps images and videos at the page width. The two branches differ only
        // in dir='rtl'.
        if (rtlEnabled)
            stringBuilder.append("<html dir='rtl'><head><style>img{max-width: 100%; width:auto; height: auto;}" +
                    "video{max-width: 100%; width:auto; height: auto;}</style></head><body>");
        else
            stringBuilder.append("<html><head><style>img{max-width: 100%; width:auto; height: auto;}" +
                    "video{max-width: 100%; width:auto; height: auto;}</style></head><body>");

        // An empty rendered title skips the heading, but the date paragraph and the body are
        // always added.
        if (!post.getTitle().getRendered().isEmpty())
            stringBuilder.append(String.format("<h3>%s</h3>", post.getTitle().getRendered()));
        // The rendered title and content are inserted into the page as HTML, without escaping.
        stringBuilder.append(String.format("<p style='color:#D81B60;'>%s</p>", mediumFormat.format(post.getDateGmt())))
                .append(post.getContent().getRendered())
                .append("</body></html>");
        // The base URL is the post's permalink, so relative links and images in the content
        // resolve against it. The last argument is the history URL.
        webView.loadDataWithBaseURL(post.getLink(), stringBuilder.toString(), "text/html", "UTF-8", "");

        // The comma-separated entries are matched as plain substrings anywhere in a link, so a key
        // that appears inside a query parameter also sends that link out of the WebView.
        urlHandling = "mailto:,tel:,market://,play.google,vid:,youtube,youtu,jamuna,channelionline,bhorerkagoj,kalerkantho,jugantor,satv," +
                "banglanews24,prothomalo,banglavision";
        // Splitting gives one key per comma-separated entry; for example, "mailto:,tel:" gives two
        // keys.
        if (!urlHandling.isEmpty()) {
            urlKeys = urlHandling.split(",");
        }

        // Both overloads feed one helper. The platform calls the String form on older versions and
        // the WebResourceRequest form from API 24 on.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            // URLs matching any of the keys are opened outside the WebView
            private boolean urlLoading(WebView view, String url) {
                // Keys are checked in order and the first match ends the loop. For example, a
                // "tel:123" link matches "tel:" and goes to whatever app handles ACTION_VIEW for
                // it.
                for (String key : urlKeys) {
                    if (url.contains(key)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // No installed app can handle the URL; the post stays as it is.
                        }
                        // Returning true stops the WebView from loading the link itself, even when
                        // no app could open it.
                        return true;
                    }
                }

                // When no key matches, the default client returns false and the WebView loads the
                // link in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu, including the share item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                return true;
            case android.R.id.home:
                // Up behaves exactly like back, including the interstitial.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Html.fromHtml removes tags and decodes entities in the title. The share text, title and
        // link are separated by blank lines.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s\n\n%s", getString(R.string.share_text), Html.fromHtml(post.getTitle().getRendered()).toString(), post.getLink()));
        shareIntent.setType("text/plain");
        // A chooser is shown on every share instead of a remembered default app.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Override
    public void onBackPressed() {
        // The ad is shown first and then the activity goes back, whether or not an ad was ready.
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Called from onBackPressed. If the ad is still loading or failed to load, this does nothing
     * and requests no new ad.
     */
    public void displayInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where the activity is destroyed before onCreate created
        // the ads. Each ad is released before the superclass teardown.
        if (adViewfb != null) {
            adViewfb.destroy();
        }
        if (adViewfbBottom != null) {
            adViewfbBottom.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
