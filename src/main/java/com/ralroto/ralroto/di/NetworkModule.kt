/*
 * Wires the network singletons for Koin. An authenticated client feeds the shared Retrofit used
 * for ApiService, while AuthService gets its own Retrofit.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.data.network.AuthInterceptor
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.data.service.AuthService
import org.koin.dsl.module
import retrofit2.Retrofit

val networkModule = module {

    // The interceptor's six dependencies are resolved by type from the Koin graph.
    single { RetrofitProvider.provideClient(AuthInterceptor(get(), get(), get(), get(), get(), get())) }

    single { RetrofitProvider.provideRetrofit(get()) }

    single { get<Retrofit>().create(ApiService::class.java) }

    // Separate client without the auth interceptor
    single { RetrofitProvider.provideRetrofit(RetrofitProvider.provideClient()).create(AuthService::class.java) }
}
