/*
 * Hosts the app's only screen: a banner ad, a toolbar with a navigation drawer, and one content
 * frame that holds a web fragment. Drawer items swap the frame's fragment for a new WebFragment
 * aimed at a fixed page, either a bundled asset or a remote site, while a few items open the app
 * store instead. The fragment on show is tracked in currentFragment, which is saved and restored
 * across recreation and receives forwarded activity results. A fragment that implements Listener
 * gets a chance to consume Back after the drawer.
 */
package com.caldabex.bdnews24;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caldabex.bdnews24.web.WebFragment;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept as a field so that onDestroy can release the banner.
     */
    AdView adView;
    private Fragment currentFragment;
    /**
     * Refers to this same activity and is used by startRate for the package name and for launches.
     */
    private Context context = this;
    /**
     * Set in onAttachFragment when a Listener fragment attaches, and read in onBackPressed.
     */
    private Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad SDK is initialised before the banner below is created and loaded.
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("TEST_DEVICE_ID");
        this.adView = new AdView(this, "AD_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        this.adView.loadAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState matches the icon
        // to whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // On recreation the fragment manager has already restored the fragment, so only the
        // reference is looked up under the key written in onSaveInstanceState. Adding a new one
        // here would stack a second fragment in the frame.
        if (savedInstanceState != null) {
            this.currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        } else {
            // The first launch shows the bundled newspaper list page. The second argument is a
            // comma-separated list of schemes and URL fragments handed to WebFragment, and the
            // three flags are all false.
            this.currentFragment = WebFragment.newInstance("file:///android_asset/newspapers.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayoutMain, this.currentFragment);
            ft.commit();
        }
        // The rating prompt is built on every onCreate. Threshold 3.0 and session 3 go to the
        // library, whose own rules decide whether and when it actually appears.
        new RatingDialog.Builder(this).threshold(3.0f).session(3).title("App-টি ভাল লেগে থাকলে অনুগ্রহ পূর্বক 5 star দিন").onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String feedback) {
            }
        }).build().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the shown fragment under the key that onCreate reads back. The fragment must
        // already be added to the manager at this point, or putFragment throws.
        getSupportFragmentManager().putFragment(outState, "currentFragment", this.currentFragment);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets the Listener fragment consume it, and only
        // then falls back to the default behaviour, which finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (this.listener != null && this.listener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each site item builds a new WebFragment with the same pattern list and flags, so only
        // the start URL differs. The rate and publisher items launch other apps instead of
        // changing the frame, and an id with no case simply closes the drawer.
        int id = item.getItemId();
        switch (id) {
            case R.id.amadersomoy:
                replaceFragment(WebFragment.newInstance("http://www.dainikamadershomoy.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.atnbangla:
                replaceFragment(WebFragment.newInstance("https://www.atnbangla.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.banglanews24:
                replaceFragment(WebFragment.newInstance("https://www.banglanews24.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.banglavision:
                replaceFragment(WebFragment.newInstance("https://banglavision.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.bdnews24:
                replaceFragment(WebFragment.newInstance("https://bangla.bdnews24.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.bdpratidin:
                replaceFragment(WebFragment.newInstance("https://www.bd-pratidin.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.bhorerkagoj:
                replaceFragment(WebFragment.newInstance("https://www.bhorerkagoj.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.channel24:
                replaceFragment(WebFragment.newInstance("http://www.channel24bd.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.channeli:
                replaceFragment(WebFragment.newInstance("https://www.channelionline.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.dbc:
                replaceFragment(WebFragment.newInstance("https://dbcnews.tv/", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.ekattor:
                replaceFragment(WebFragment.newInstance("https://ekattor.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.independent:
                replaceFragment(WebFragment.newInstance("http://independent24.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.inqilab:
                replaceFragment(WebFragment.newInstance("https://www.dailyinqilab.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.ittefaq:
                replaceFragment(WebFragment.newInstance("http://www.ittefaq.com.bd", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.jaijaidin:
                replaceFragment(WebFragment.newInstance("http://www.jaijaidinbd.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.jamuna:
                replaceFragment(WebFragment.newInstance("https://www.jamuna.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.janakantho:
                replaceFragment(WebFragment.newInstance("https://www.dailyjanakantha.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.jugantor:
                replaceFragment(WebFragment.newInstance("https://www.jugantor.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.kalerkontho:
                replaceFragment(WebFragment.newInstance("https://www.kalerkantho.com/index.php", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            // Opens this app's store listing and leaves the content frame unchanged.
            case R.id.nav_rate:
                startRate();
                break;
            case R.id.news24:
                replaceFragment(WebFragment.newInstance("https://www.news24bd.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.noyadigonto:
                replaceFragment(WebFragment.newInstance("https://www.dailynayadiganta.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.prothomalo:
                replaceFragment(WebFragment.newInstance("https://www.prothomalo.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.samakal:
                replaceFragment(WebFragment.newInstance("https://samakal.com", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            // section2 reloads the same bundled page that is shown at first launch, and section3
            // to section7 load the other bundled pages.
            case R.id.section2:
                replaceFragment(WebFragment.newInstance("file:///android_asset/newspapers.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section3:
                replaceFragment(WebFragment.newInstance("file:///android_asset/english.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section4:
                replaceFragment(WebFragment.newInstance("file:///android_asset/tv.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section5:
                replaceFragment(WebFragment.newInstance("file:///android_asset/kolkata.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section6:
                replaceFragment(WebFragment.newInstance("file:///android_asset/local.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section7:
                replaceFragment(WebFragment.newInstance("file:///android_asset/important.html", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
            case R.id.section8:
                // Opens the publisher's page on the store website through whatever app handles the
                // https link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
                break;
            case R.id.somoy:
                replaceFragment(WebFragment.newInstance("https://www.somoynews.tv", "mailto:,tel:,market://,play.google,vid:,youtube,youtu", false, false, false));
                break;
        }
        // The drawer is closed and true is returned for every item, so the tapped item is shown as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * replace removes whatever fragment is in the frame and adds the new one. The field is updated
     * at once so that saving state and result forwarding follow the new fragment. Commit is
     * asynchronous, so the fragment may not be attached yet when this returns.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayoutMain, fragment);
        ft.commit();
        this.currentFragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the tracked fragment only when that fragment is a WebFragment.
        if (this.currentFragment instanceof WebFragment) {
            this.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startRate() {
        // The market scheme targets an installed store app, and the URI is details?id= followed by
        // this app's package name.
        Uri uri = Uri.parse("market://details?id=" + this.context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK open it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            this.context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If no app handles the market scheme, the same listing is opened over http, usually
            // in a browser.
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.context.getPackageName())));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called for every fragment attached to this activity. Only a fragment that implements
        // Listener becomes the Back handler, and the most recent such attach wins.
        if (fragment instanceof Listener) {
            this.listener = (Listener) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources as the activity is destroyed.
        if (this.adView != null) {
            this.adView.destroy();
            super.onDestroy();
        }
    }

    /**
     * Implemented by fragments that want to consume Back. Returning true stops the activity's
     * default Back handling.
     */
    public interface Listener {
        boolean onBackPressed();
    }
}
