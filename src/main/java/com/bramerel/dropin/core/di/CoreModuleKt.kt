/*
 * Registers the app's shared networking, image and video-cache objects in one Koin module. The
 * three named qualifiers each select an OkHttpClient recipe, and each recipe is reused by a
 * Retrofit instance or an inline Retrofit build. The remote API interfaces are created from those
 * Retrofits. Factory definitions build a new object on every lookup, while single definitions are
 * built lazily once and then shared. Coil's ImageLoader and Media3's SimpleCache both keep their
 * data under the app cache directory.
 */
package com.bramerel.dropin.core.di

import android.app.Application
import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.memory.MemoryCache
import com.google.gson.GsonBuilder
import com.bramerel.dropin.api.constant.SC_BASE_URL
import com.bramerel.dropin.core.data.remote.api.AuthedServiceCenterApi
import com.bramerel.dropin.core.data.remote.api.BuildingRemoteApi
import com.bramerel.dropin.core.data.remote.api.CategoryRemoteApi
import com.bramerel.dropin.core.data.remote.api.PoiRemoteApi
import com.bramerel.dropin.core.data.remote.api.ServiceCenterApi
import com.bramerel.dropin.core.data.remote.api.VenueRemoteApi
import com.bramerel.dropin.core.event.EventDispatcher
import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor
import com.bramerel.map.auth.InjectVersionInterceptor
import com.bramerel.map.auth.NotAuthOkHttpRetryInterceptor
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import androidx.media3.database.StandaloneDatabaseProvider
import org.koin.dsl.module
import java.util.Calendar
import java.util.concurrent.TimeUnit
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Qualifiers used both on the OkHttpClient factories and on the Retrofit and API definitions, so a
 * lookup must pass the same qualifier to reach the matching recipe.
 */
val authed = named("authed")

val scAuthed = named("scAuthed")

val noAuth = named("noAuth")

val coreModule: Module = module {
    // Level NONE makes this interceptor pass requests through without logging, but it stays in
    // every client chain.
    factory<HttpLoggingInterceptor> {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    // Interceptors added with addInterceptor run first in the order added, and network
    // interceptors run last, just before the request goes out.
    factory<OkHttpClient>(authed) {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply {
                // Raises OkHttp's default per-host concurrency limit, since these clients share
                // one host per base URL.
                this.maxRequestsPerHost = 20
            })
            .connectTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(get<HttpLoggingInterceptor>())
            .addNetworkInterceptor(InjectVersionInterceptor())
            .addNetworkInterceptor(InjectAuthorizationTokenInterceptor())
            .addInterceptor(
                NotAuthOkHttpRetryInterceptor(
                    3,
                    1000L
                )
            )
            //出错重连
            .build()
    }
    // Same timeouts and version header as the authed client, without the authorization-token and
    // retry interceptors.
    factory<OkHttpClient>(scAuthed) {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply {
                this.maxRequestsPerHost = 20
            })
            .connectTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(get<HttpLoggingInterceptor>())
            .addNetworkInterceptor(InjectVersionInterceptor())
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    return chain.proceed(chain.request())
                }
            })
            .build()
    }
    // Plain client with logging only, shared by the noAuth Retrofit and ServiceCenterApi.
    factory<OkHttpClient>(noAuth) {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply {
                this.maxRequestsPerHost = 20
            })
            .connectTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(get<HttpLoggingInterceptor>())
            .build()
    }

    // Because the client comes from a factory, this single captures one OkHttpClient on its first
    // resolution. The base URL is the constant joined with a string resource, and Retrofit rejects
    // it unless it ends with a slash.
    single<Retrofit>(authed) {
        Retrofit.Builder()
            .client(get(authed))
            .baseUrl(
                com.bramerel.dropin.api.constant.DIGITAL_MAP_BASE_URL + BramerelMapContext.getContext().getString(R.string.mapserver_url)
            )
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()
    }
    // Lenient Gson here, as in every Retrofit in this module, lets slightly malformed JSON parse
    // instead of failing.
    single<Retrofit>(noAuth) {
        Retrofit.Builder()
            .client(get(noAuth))
            .baseUrl("https://material.example/")
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()
    }

    // These unqualified API singletons all go through the authed Retrofit, so callers inject them
    // without a qualifier.
    single<PoiRemoteApi> {
        get<Retrofit>(authed).create(PoiRemoteApi::class.java)
    }
    single<VenueRemoteApi> {
        get<Retrofit>(authed).create(VenueRemoteApi::class.java)
    }
    single<BuildingRemoteApi> {
        get<Retrofit>(authed).create(BuildingRemoteApi::class.java)
    }
    // CategoryRemoteApi exists twice, so every injection of it must name authed or noAuth.
    single<CategoryRemoteApi>(authed) {
        get<Retrofit>(authed).create(CategoryRemoteApi::class.java)
    }
    single<CategoryRemoteApi>(noAuth) {
        get<Retrofit>(noAuth).create(CategoryRemoteApi::class.java)
    }
    // Builds a private Retrofit that is not registered, so this API does not share a Retrofit with
    // the others.
    single<ServiceCenterApi> {
        Retrofit.Builder()
            .client(get(noAuth))
            .baseUrl(SC_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()
            .create(ServiceCenterApi::class.java)
    }
    single<AuthedServiceCenterApi> {
        Retrofit.Builder()
            .client(get(scAuthed))
            .baseUrl(SC_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()
            .create(AuthedServiceCenterApi::class.java)
    }

    // A new PoiSearch on every injection, so instances are not shared between callers.
    factory { PoiSearch.newInstance() }

    // One ImageLoader for the app, with an added SVG decoder for vector images.
    single {
        ImageLoader.Builder(get())
            .memoryCache {
                // The memory cache takes up to 20 percent of the app's available memory.
                MemoryCache.Builder(get())
                    .maxSizePercent(0.2)
                    .build()
            }
            .diskCache {
                // The disk cache takes up to 2 percent of disk space, in its own folder under the
                // cache directory.
                DiskCache.Builder()
                    .directory(get<Context>().cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            .components(
                ComponentRegistry.Builder()
                    .add(SvgDecoder.Factory())
                    .build()
            )
            .build()
    }

    // A new Calendar on every lookup, set to the current time at the moment it is injected.
    factory { Calendar.getInstance() }
    // A single instance matters here, since Media3 allows only one SimpleCache per directory at a
    // time.
    single<Cache> {
        val context = get<Application>()
        // The evictor removes least-recently-used content once the cache passes 100L * 1024 * 1024
        // = 104,857,600 bytes.
        SimpleCache(
            context.cacheDir.resolve("video_cache"),
            LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024),
            StandaloneDatabaseProvider(context)
        )
    }
    // One shared EventDispatcher, so every injection site uses the same instance.
    single { EventDispatcher() }
}
