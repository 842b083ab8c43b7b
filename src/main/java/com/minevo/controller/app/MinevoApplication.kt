package com.minevo.controller.app

import android.app.Application
import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.minevo.controller.net.AppPrefs
import com.minevo.controller.ui.AppLocale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class MinevoApplication : Application(), ImageLoaderFactory {
    /**
     * Lazy, so the container is built on first use, after attachBaseContext has run.
     */
    val container: AppContainer by lazy { AppContainer(this) }

    override fun attachBaseContext(base: Context?) {
        // Synchronously read the language before the first Activity inflates,
        // then wrap the base context with the matching locale.
        AppLocale.init(AppPrefs.readLanguage(base))
        // A null base is passed through unwrapped.
        super.attachBaseContext(base?.let { AppLocale.wrap(it) })
    }

    // Separate client for Coil cover loads: long call timeout, plus the
    // Bearer token for URLs on the configured server.
    private val imageHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request()
                // Read on every request, so a changed server or token applies without rebuilding
                // the client.
                val base = container.settings.baseUrl
                // Only URLs under the configured base get the token; other hosts never see it.
                val ours = base != null && req.url.toString().startsWith(base)
                val token = container.tokens.token()
                val r = req.newBuilder()
                if (ours && token != null) r.header("Authorization", "Bearer $token")
                chain.proceed(r.build())
            }
            .build()
    }

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).callFactory(imageHttp).crossfade(true).build()
}
