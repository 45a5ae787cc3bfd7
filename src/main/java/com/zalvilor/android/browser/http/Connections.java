/*
 * Builds and hands out one shared OkHttp client, plus Retrofit services layered on it, for the
 * app's HTTP traffic. The client gets 30-second timeouts and a TLS socket factory. An interceptor
 * adds a User-Agent and extra headers, but only to requests aimed at the content or account hosts.
 * Retrofit instances and the HttpURLConnection factory all reuse that client, so they share its
 * interceptors. ServiceContext must be available before the first call to getClient, getRetrofit,
 * create, createPlatformService or openConnection, or client creation throws.
 */
package com.zalvilor.android.browser.http;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;
import com.briteria.common.base.ServiceContext;
import com.briteria.common.util.Singleton;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.HostNameResolver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Utilities to configure and access connections.
 */
public final class Connections {

    /**
     * 30 * 1000 = 30000 ms, i.e. 30 seconds, used for both the connect and the read timeout.
     */
    private static final int connectTimeout = 30 * 1000;
    private static final int readTimeout = 30 * 1000;
    /**
     * Read on every intercepted request rather than copied into the client, so a later
     * setUserAgent affects later requests; null or empty keeps the default header.
     */
    private static String userAgent;
    private static OkUrlFactory urlFactory;

    /**
     * Supplies the client that getClient returns; its create path runs configureClient, which
     * throws if no ServiceContext exists yet.
     */
    private static Singleton<OkHttpClient> clientSingleton = new Singleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createClient();
        }

        protected OkHttpClient createClient() {
            OkHttpClient client = new OkHttpClient();
            configureClient(client);
            return client;
        }
    };
    /**
     * Backs getRetrofit and create: Gson conversion on the shared client, with the base URL taken
     * from HostNameResolver for the content host.
     */
    private static Singleton<Retrofit> retrofitSingleton = new Singleton<Retrofit>() {
        @Override
        protected Retrofit create() {
            return createRetrofit();
        }

        protected Retrofit createRetrofit() {
            OkHttpClient client = Connections.getClient();
            Retrofit.Builder builder = new Retrofit.Builder();
            String baseUrl = HostNameResolver.resolve("http://content-host.example");
            return builder.addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .baseUrl(baseUrl)
                    .build();
        }
    };

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String userAgent) {
        Connections.userAgent = userAgent;
    }

    private static void supportHttps(OkHttpClient client) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments make the standard SSLContext use its default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            client.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            // Failure is rethrown unchecked, so building the client fails instead of going on
            // without this socket factory.
            throw new RuntimeException("supportHttps failed", e);
        }
    }

    private static void configureClient(OkHttpClient client) {
        client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        supportHttps(client);
        ServiceContext ctx = ServiceContext.getInstance();
        if (ctx == null) {
            throw new IllegalStateException("no valid service context!!!");
        }
        // Runs once per client build, before the interceptor below ever calls Headers.getHeaders.
        Headers.init(ctx.getContext());
        final List<Interceptor> interceptors = client.interceptors();
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originRequest = chain.request();
                String url = originRequest.urlString();
                // Only requests to the app's own hosts get the extra headers
                if (!url.startsWith("http://content-host.example")
                        && !url.startsWith("http://account-host.example")) {
                    return chain.proceed(originRequest);
                }
                // header() replaces any existing User-Agent, while addHeader() appends, so a name
                // already on the request can end up sent twice.
                Request.Builder newRequestBuilder = chain.request().newBuilder();
                try {
                    String userAgent = Connections.getUserAgent();
                    if (!TextUtils.isEmpty(userAgent)) {
                        newRequestBuilder.header("User-Agent", userAgent);
                    }
                    Map<String, String> extraHeaders = Headers.getHeaders(ServiceContext.getInstance().getContext());
                    if (extraHeaders != null) {
                        for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                            newRequestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
                return chain.proceed(newRequestBuilder.build());
            }
        });
        // Checked once when the client is built, so turning debug on later does not add body
        // logging to an existing client.
        if (NLog.isDebugEnabled()) {
            HttpLoggingInterceptor loggingInterceptor =
                    new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            NLog.debug("OkHttp", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Added after the header interceptor, so the logged request already carries the added
            // headers.
            interceptors.add(loggingInterceptor);
        }
    }

    /**
     * Creates a new HttpURLConnection with OkHttp implementation.
     */
    public static HttpURLConnection openConnection(String url) throws MalformedURLException {
        // Created on first use around the shared client and reused afterwards; a malformed url
        // makes new URL throw MalformedURLException.
        if (urlFactory == null) {
            urlFactory = new OkUrlFactory(getClient());
        }
        return urlFactory.open(new URL(url));
    }

    public static OkHttpClient getClient() {
        return clientSingleton.get();
    }

    public static Retrofit getRetrofit() {
        return retrofitSingleton.get();
    }

    public static <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * Builds a fresh Retrofit on every call, sharing the client; headers are added only if the
     * resolved base URL still starts with one of the two prefixes the interceptor checks.
     */
    public static <T> T createPlatformService(Class<T> service) {
        String baseUrl = HostNameResolver.resolve("http://account-host.example");
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClient())
                .baseUrl(baseUrl)
                .build()
                .create(service);
    }
}
