/*
 * Prepares the app process at startup: it turns on the Stetho inspector for debuggable builds,
 * initializes Kotpref, and then starts Koin with the network, repository, core, view-model and
 * security modules, bound to this application's context.
 */
package com.ralroto.ralroto

import android.app.Application
import android.content.pm.ApplicationInfo
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.di.coreModule
import com.ralroto.ralroto.di.networkModule
import com.ralroto.ralroto.di.repositoryModule
import com.ralroto.ralroto.di.securityModule
import com.ralroto.ralroto.di.viewModelModule
import com.facebook.stetho.Stetho
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

class RalroToApplication : Application() {

  private var koinApplication: KoinApplication? = null

  override fun onCreate() {
    super.onCreate()

    // The Stetho inspector is started only when the app is built debuggable.
    if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      Stetho.initializeWithDefaults(this)
    }
    // Kotpref is initialized before startKoin, so any dependency that reads Kotpref preferences
    // while it is being created finds them ready.
    Kotpref.init(this)

    // startKoin registers one global container per process, and Koin rejects a second start, so it
    // belongs only in this onCreate.
    koinApplication = startKoin {
      androidContext(this@RalroToApplication)
      modules(
        listOf(
          networkModule,
          repositoryModule,
          coreModule,
          viewModelModule,
          securityModule,
        )
      )
    }

    initTimber()
  }

  private fun initTimber() {
  }
}
