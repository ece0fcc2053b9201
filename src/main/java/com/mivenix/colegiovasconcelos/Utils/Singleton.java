/*
 * The application object. SugarApp's onCreate sets up Sugar ORM, and then, only if api.base.url is
 * set at that moment, Picasso and Glide get loaders that rewrite every image URL. The Volley queue
 * is created on first use and always installs the same rewriter. All of them call rewriteUrl,
 * which reads the property again on every call, so a value set after startup redirects Volley
 * requests but not image loads.
 */
package com.mivenix.colegiovasconcelos.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.orm.SugarApp;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The Application: sets up Sugar ORM (through SugarApp) and the Volley queue.
 * The system property "api.base.url", when set, takes the place of the scheme and host of every
 * URL that the app requests (Volley, Picasso, Glide), so that the app talks to this machine.
 */
public class Singleton extends SugarApp {

    private static Singleton mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null.
        mInstance = this;
        if (baseUrl() != null) {
            try {
                // setSingletonInstance throws IllegalStateException when the process already has a
                // Picasso singleton. The catch then leaves that instance in place, and it does no
                // rewriting.
                Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                return chain.proceed(chain.request().newBuilder().url(rewriteUrl(chain.request().url().toString())).build());
                            }
                        })
                        .build())).build());
            } catch (IllegalStateException alreadySet) {
                // Picasso keeps one instance per process
            }
            // Replaces Glide's loader for GlideUrl models, so each URL load uses an HttpUrlFetcher
            // built on the rewritten address.
            Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                    return new ModelLoader<GlideUrl, InputStream>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                            return new HttpUrlFetcher(new GlideUrl(rewriteUrl(model.toStringUrl())));
                        }
                    };
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

    public static synchronized Singleton getInstance() {
        return mInstance;
    }

    private static String baseUrl() {
        String base = System.getProperty("api.base.url");
        // A missing or empty property gives null, which turns rewriting off. Trailing slashes are
        // stripped, so a base ending in "//" loses both and joins the path with a single slash.
        return TextUtils.isEmpty(base) ? null : base.replaceAll("/+$", "");
    }

    /** Puts api.base.url in place of the scheme and host of url, keeping path and query. */
    private static String rewriteUrl(String url) {
        String base = baseUrl();
        if (base == null || url == null) return url;
        // The pattern covers the scheme, "://" and everything up to the first /, ? or #. Path,
        // query and fragment are kept and appended to the base. A url without a scheme does not
        // match, so the base is put in front of the whole url.
        return base + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
    }

    public RequestQueue getRequestQueue() {
        // The rewriter is installed even without api.base.url; in that case rewriteUrl returns
        // each URL unchanged.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return Singleton.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets all requests that share it be cancelled together through
        // RequestQueue.cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
