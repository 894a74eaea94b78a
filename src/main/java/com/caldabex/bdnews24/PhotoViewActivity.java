/*
 * Full-screen viewer for one picture. onCreate reads two intent extras: Picasso loads the image
 * URL into the photo view, and the share URL is kept in a field. The share menu item later puts
 * that URL after the share text in a plain-text send chooser, and the toolbar's up arrow closes
 * the activity.
 */
package com.caldabex.bdnews24;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "imageUrl" extra full screen; share sends the "shareUrl" extra.
 */
public class PhotoViewActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent and read only when share is chosen.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Cannot be null here, because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        shareUrl = getIntent().getStringExtra("shareUrl");
        Picasso.get().load(getIntent().getStringExtra("imageUrl")).into((ImageView) findViewById(R.id.photoView));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The format puts a blank line between the share text and the URL, so the message
                // reads as the text, two line breaks, then the link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s", getString(R.string.share_text), shareUrl));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                return true;
            // This is the up arrow enabled in onCreate; finishing returns to the screen that
            // opened the photo.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
