/*
 * Holds process-wide shared objects. onCreate stores the instance and starts Fresco, and the
 * static bus carries events between components. A Volley queue and an image loader are built
 * lazily and share one HurlStack, whose URL rewriter can send every request to another host.
 */
package com.midanor.ermalu.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AppApplication extends Application {

    // 网页的 JavaScript 线程也会发送事件，所以不限定线程
    public static Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * Set in onCreate; getInstance and getContext return null before the Application has been
     * created.
     */
    private static AppApplication instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Built on first use and then reused; both addToRequestQueue and getImageLoader go through it,
     * so image requests get the same URL rewriting.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // 系统属性 ermalu.api（如 http://127.0.0.1:8080）替换请求地址的协议和主机，保留路径和参数
                    String base = System.getProperty("ermalu.api");
                    if (base == null || base.isEmpty()) {
                        return originalUrl;
                    }
                    int end = originalUrl.indexOf("://");
                    if (end < 0) {
                        return originalUrl;
                    }
                    end += 3;
                    // The host ends at the first path, query or fragment character; if there is
                    // none, the result is just base.
                    while (end < originalUrl.length() && "/?#".indexOf(originalUrl.charAt(end)) < 0) {
                        end++;
                    }
                    return base + originalUrl.substring(end);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // 内存中的小图片缓存，最多 4MB
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Sizing entries by bitmap bytes makes the 4MB cap count memory rather
                        // than entries.
                        return value.getByteCount();
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
