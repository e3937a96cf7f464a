/*
 * Stands in for the device's "AndroidKeyStore" security provider (the Android Keystore system),
 * which Robolectric does not have. The app's security code asks it for keys:
 * androidx.security's MasterKey (EncryptedSharedPreferences), Tink's android-keystore:// master key
 * and BiometricRepository's cipher key. Here the keys are plain AES keys kept in memory per alias
 * for the life of the process; the JDK's own ciphers encrypt with them. It does not bind a key to
 * its purposes, block modes or user authentication as a device does.
 *
 * Installed by the start and the tests only, through installAndroidKeyStore(); the app's code has
 * no part in it.
 */
package com.ralroto.ralroto.stubs.device

import android.security.keystore.KeyGenParameterSpec

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

private const val ANDROID_KEY_STORE = "AndroidKeyStore"
private const val DEFAULT_AES_KEY_SIZE = 128

/**
 * Registers the stand-in provider after the JDK's own, so that only requests naming
 * "AndroidKeyStore" reach it. Calling it again changes nothing; a provider left by another
 * Robolectric sandbox (another class loader) is replaced.
 */
fun installAndroidKeyStore() {
    val installed = Security.getProvider(ANDROID_KEY_STORE)
    if (installed is AndroidKeyStoreProvider) return
    if (installed != null) Security.removeProvider(ANDROID_KEY_STORE)
    Security.addProvider(AndroidKeyStoreProvider())
}

private class AndroidKeyStoreProvider : Provider(ANDROID_KEY_STORE, "1.0", "In-memory stand-in for the Android Keystore") {

    private val keysByAlias = ConcurrentHashMap<String, SecretKey>()

    init {
        putService(StandInService(this, "KeyStore", ANDROID_KEY_STORE) { AndroidKeyStoreSpi(keysByAlias) })
        putService(StandInService(this, "KeyGenerator", "AES") { AndroidKeyGeneratorSpi(keysByAlias) })
    }
}

/** A service whose engine is made here, sharing the provider's keys, rather than by reflection. */
private class StandInService(
    provider: Provider,
    type: String,
    algorithm: String,
    private val create: () -> Any,
) : Provider.Service(provider, type, algorithm, StandInService::class.java.name, null, null) {
    override fun newInstance(constructorParameter: Any?): Any = create()
}

private class AndroidKeyStoreSpi(private val keys: MutableMap<String, SecretKey>) : KeyStoreSpi() {

    override fun engineLoad(stream: InputStream?, password: CharArray?) {}

    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

    override fun engineSize(): Int = keys.size

    override fun engineGetCreationDate(alias: String): Date? = null

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificate(alias: String): Certificate? = null

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? = null

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
        throw KeyStoreException("Importing keys is not supported by this stand-in")

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw KeyStoreException("Importing keys is not supported by this stand-in")

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw KeyStoreException("Certificates are not supported by this stand-in")

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("The Android Keystore cannot be stored")
}

/** Makes an AES key of the spec's size with the JDK and keeps it under the spec's alias. */
private class AndroidKeyGeneratorSpi(private val keys: MutableMap<String, SecretKey>) : KeyGeneratorSpi() {

    private var spec: KeyGenParameterSpec? = null

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
    }

    override fun engineInit(random: SecureRandom?) =
        throw IllegalStateException("A KeyGenParameterSpec is required")

    override fun engineInit(keysize: Int, random: SecureRandom?) =
        throw UnsupportedOperationException("A KeyGenParameterSpec is required")

    override fun engineGenerateKey(): SecretKey {
        val spec = checkNotNull(spec) { "Not initialized" }
        val generator = KeyGenerator.getInstance("AES")
        generator.init(if (spec.keySize > 0) spec.keySize else DEFAULT_AES_KEY_SIZE)
        val key = generator.generateKey()
        keys[spec.keystoreAlias] = key
        return key
    }
}
