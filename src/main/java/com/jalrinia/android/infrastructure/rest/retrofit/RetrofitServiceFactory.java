/*
 * Builds and caches the Retrofit service proxies for the tracker and AI back ends, which share one
 * OkHttp client. createService lazily creates a single Retrofit.Builder with scalar and Gson
 * converters and the client, then returns a cached proxy: the tracker service for
 * NUTrackerService, and the AI service for any other class. Each back end gets its own Retrofit,
 * built from the shared builder with trackerBaseUrl or aiBaseUrl. Those fields must therefore be
 * set before the first service or Retrofit is requested.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import android.os.Build;

import com.jalrinia.android.infrastructure.TlsSocketFactory;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitServiceFactory {

    /**
     * Public and static so its level can be changed from elsewhere; it starts at NONE, so nothing
     * is logged, and it is added to the client when the client is built.
     */
    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    private static OkHttpClient okHttpClient;
    private static Retrofit.Builder retrofitBuilder;

    private static Retrofit trackerRetrofit;
    private static Retrofit aiRetrofit;
    private static NUTrackerService trackerService;
    private static NUAIService aiService;
    public static String trackerBaseUrl;
    public static String aiBaseUrl;

    public static <S> S createService(final Class<S> serviceClass) {
        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.client(buildHttpClient());
        }
        // Any class other than NUTrackerService falls through to the AI service, and the unchecked
        // cast assumes the caller passed the matching interface.
        if (serviceClass == NUTrackerService.class) {
            if (trackerService == null) {
                trackerService = getTrackerRetrofit().create(NUTrackerService.class);
            }
            return (S) trackerService;
        } else {
            if (aiService == null) {
                aiService = getAiRetrofit().create(NUAIService.class);
            }
            return (S) aiService;
        }
    }

    private static OkHttpClient buildHttpClient() {
        if (okHttpClient == null) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Exactly one X509TrustManager from the platform default factory is accepted,
                // because OkHttp's sslSocketFactory call takes it alongside the custom factory;
                // anything else fails with IllegalStateException.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                // On API 19 and below the client uses TlsSocketFactory with the default trust
                // manager; newer versions keep OkHttp's default socket factory.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    okHttpClientBuilder.sslSocketFactory(new TlsSocketFactory(), trustManager);
                }
                if (!okHttpClientBuilder.interceptors().contains(loggingInterceptor)) {
                    okHttpClientBuilder.addInterceptor(loggingInterceptor);
                }
                // Connect, read and write timeouts are each five minutes.
                okHttpClient = okHttpClientBuilder
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .build();
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                throw new RuntimeException(e);
            }
        }
        return okHttpClient;
    }

    private static Retrofit getTrackerRetrofit() {
        if (trackerRetrofit == null) {
            // build() captures the current base URL, so later setting aiBaseUrl on the same shared
            // builder leaves this instance unchanged.
            trackerRetrofit = retrofitBuilder.baseUrl(trackerBaseUrl).build();
        }
        return trackerRetrofit;
    }

    private static Retrofit getAiRetrofit() {
        if (aiRetrofit == null) {
            aiRetrofit = retrofitBuilder.baseUrl(aiBaseUrl).build();
        }
        return aiRetrofit;
    }

    /**
     * Needs createService to have run once, because both Retrofit getters build from the builder
     * it creates.
     */
    public static Retrofit getRetrofit(Class<?> serviceClass) {
        if (serviceClass == NUTrackerService.class) {
            return getTrackerRetrofit();
        }
        return getAiRetrofit();
    }
}
