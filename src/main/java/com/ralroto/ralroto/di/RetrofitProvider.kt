/*
 * Builds Retrofit and OkHttp instances for the Koin modules, with Gson conversion and a base URL
 * taken from a system property plus a fixed route.
 */
package com.ralroto.ralroto.di

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {

    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("api.base.url", "https://api.example/") + API_ROUTE)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    fun provideClient(vararg interceptors: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }
        // Limits the client to one asynchronous call running at a time, so further enqueued calls
        // wait.
        builder.dispatcher(Dispatcher().apply { maxRequests = MAX_REQUESTS })
        return builder.build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().also { it.level = HttpLoggingInterceptor.Level.BODY }
    }

    private const val API_ROUTE = "api/"
    private const val MAX_REQUESTS = 1
}
