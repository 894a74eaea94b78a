/*
 * Makes a PostViewModel wired to a Retrofit API for one category. create builds a Gson that can
 * read WordPress dates and hands it to ServiceGenerator together with the activity and the base
 * URL. The resulting API and the categories string then go to the view model.
 */
package com.caldabex.bdnews24.wordpress;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.caldabex.bdnews24.ServiceGenerator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Makes the PostViewModel of one category of the WordPress API at urlApi.
 */
public class PostViewModelFactory implements ViewModelProvider.Factory {
    private final Activity activity;
    private final String urlApi;
    private final String categories;

    public PostViewModelFactory(Activity activity, String urlApi, String categories) {
        this.activity = activity;
        this.urlApi = urlApi;
        this.categories = categories;
    }

    /**
     * Returns a PostViewModel whatever modelClass asks for, which is why the cast is unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // date_gmt has no zone: it is read as UTC.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
            // A new format is made for each value because SimpleDateFormat holds parse state and
            // is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Reading as UTC makes the Date hold the correct instant; the adapter later formats it
            // in the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(json.getAsString());
            } catch (ParseException e) {
                // JsonParseException is unchecked, so a bad date fails the parse of the response
                // as a runtime error.
                throw new JsonParseException(e);
            }
        }).create();
        PostDataSource.Api api = new ServiceGenerator(activity, urlApi, gson).createService(PostDataSource.Api.class);
        return (T) new PostViewModel(api, categories);
    }
}
