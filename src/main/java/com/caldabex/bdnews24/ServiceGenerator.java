/*
 * Builds Retrofit service proxies for one base URL, using Gson for JSON and an OkHttp client with
 * a disk cache. The constructor sets up the shared builders once. Each createService call then
 * rebuilds the client and Retrofit from those builders, so an auth interceptor added for one
 * service stays on the builder for later services too.
 */
package com.caldabex.bdnews24;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private OkHttpClient.Builder httpClient;
    private Retrofit.Builder builder = new Retrofit.Builder();
    private Retrofit retrofit = null;

    public ServiceGenerator(Context context, String baseUrl, Gson gson) {
        // The cache sits in the app's cache directory with a cap of 5,242,880 bytes, that is 5 ×
        // 1024 × 1024, or 5 MiB.
        this.httpClient = new OkHttpClient.Builder().cache(new Cache(context.getCacheDir(), 5242880));
        this.builder.baseUrl(baseUrl);
        // A null Gson falls back to the converter's default Gson instance.
        if (gson != null) {
            this.builder.addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            this.builder.addConverterFactory(GsonConverterFactory.create());
        }
        this.retrofit = this.builder.build();
    }

    public <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    public <S> S createService(Class<S> serviceClass, String username, String password) {
        // Basic credentials are used only when both the username and the password are non-empty.
        // Otherwise the service is built without authentication.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(username, password);
            return createService(serviceClass, authToken);
        }
        return createService(serviceClass, null);
    }

    public <S> S createService(Class<S> serviceClass, String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor = new AuthenticationInterceptor(authToken);
            if (!this.httpClient.interceptors().contains(interceptor)) {
                this.httpClient.addInterceptor(interceptor);
            }
        }
        // The client is rebuilt here so the returned service picks up the interceptors added so
        // far.
        this.builder.client(this.httpClient.build());
        this.retrofit = this.builder.build();
        return this.retrofit.create(serviceClass);
    }
}
