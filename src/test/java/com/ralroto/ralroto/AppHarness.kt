package com.ralroto.ralroto

import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.chaos.view.PinView
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.registration.RegistrationRequest
import com.ralroto.ralroto.stubs.device.installAndroidKeyStore
import com.ralroto.ralroto.stubs.server.StubServer
import com.ralroto.ralroto.ui.MainActivity
import org.junit.After
import org.junit.Before
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app for the job tests as the host does: the backend stand-in in-process, the device's
 * keystore stand-in, then the manifest's launcher activity with the real Application and Koin
 * modules (Robolectric makes a new Application for every test).
 */
abstract class AppTest {

    lateinit var server: StubServer
    lateinit var app: ActivityController<MainActivity>

    val activity: MainActivity get() = app.get()
    val navController: NavController get() = activity.findNavController(R.id.nav_host_fragment)
    val currentDestination: Int? get() = navController.currentDestination?.id

    @Before
    fun startBackend() {
        installAndroidKeyStore()
        // A device always has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c1d5e7b8a60")
        server = StubServer().start()
        System.setProperty("api.base.url", server.baseUrl)
        // The Kotpref model outlives a test in the same sandbox: start from a fresh install.
        UserInfo.clear()
        UserInfo.pinToken = null
        UserInfo.isShowedUpdateDialog = false
    }

    @After
    fun stopApp() {
        if (::app.isInitialized) app.pause().stop().destroy()
        stopKoin()
        server.stop()
    }

    inline fun <reified T : Any> koinGet(): T = GlobalContext.get().get()

    fun launch(): MainActivity {
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /**
     * A returning user on the home screen: the app opened on create PIN (see [openCreatePin]) and the
     * PIN created on its screen, which leads home.
     */
    fun signInToHome(phone: String = "79001234567", pin: String = "1234"): MainActivity {
        openCreatePin(phone)
        shownFragment().requireView().findViewById<PinView>(R.id.vPin).setText(pin)
        waitFor(R.id.MainFragment)
        return activity
    }

    /**
     * A returning user logged in through the app's own repositories (a first login, the profile
     * filled, a second login that finds it registered), then the app started: it opens on create PIN.
     */
    fun openCreatePin(phone: String = "79001234567") {
        UserInfo.firstOpen = false
        val auth = koinGet<AuthRepository>()
        fun logIn() = runBlocking {
            auth.sendPhone(phone).first()
            auth.verifyPhone(phone, server.sms.lastCode(phone)!!).first()
        }
        if (!logIn()) {
            runBlocking {
                koinGet<ApiService>().updateProfile(
                    RegistrationRequest("Ivan Petrov", "ivan@example.com", 1, "Moscow", "101000", "Tverskaya 1")
                )
            }
            check(logIn())
        }
        launch()
        waitFor(R.id.createPinFragment)
    }

    /** Runs the main looper until [done] holds, while the app's requests finish on their own threads. */
    fun waitUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun waitFor(destination: Int) = waitUntil { currentDestination == destination }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The fragment the navigation host shows now. */
    fun shownFragment(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()
}
