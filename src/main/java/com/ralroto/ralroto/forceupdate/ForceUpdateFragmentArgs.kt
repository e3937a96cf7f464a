/*
 * Moves the one required UpdateAppInfo argument for the force-update screen into and out of a
 * Bundle under the key "initAppInfo". toBundle checks at runtime which interface UpdateAppInfo
 * implements and then calls putParcelable or putSerializable. fromBundle reads the value back and
 * throws on a missing key or a null value, so the constructor always receives a non-null value.
 */
package com.ralroto.ralroto.forceupdate

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralroto.ralroto.main.data.UpdateAppInfo

import java.io.Serializable

data class ForceUpdateFragmentArgs(
  val initAppInfo: UpdateAppInfo
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type that implements both interfaces is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(UpdateAppInfo::class.java)) {
      result.putParcelable("initAppInfo", this.initAppInfo as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(UpdateAppInfo::class.java)) {
      result.putSerializable("initAppInfo", this.initAppInfo as Serializable)
    } else {
      throw UnsupportedOperationException(UpdateAppInfo::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ForceUpdateFragmentArgs {
      // The bundle needs the app's class loader to rebuild UpdateAppInfo, because that class lives
      // in the app and not in the framework.
      bundle.classLoader = ForceUpdateFragmentArgs::class.java.classLoader
      val __initAppInfo : UpdateAppInfo?
      if (bundle.containsKey("initAppInfo")) {
        if (Parcelable::class.java.isAssignableFrom(UpdateAppInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(UpdateAppInfo::class.java)) {
          __initAppInfo = bundle.get("initAppInfo") as UpdateAppInfo?
        } else {
          throw UnsupportedOperationException(UpdateAppInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key that maps to null still fails, because the argument is declared non-null.
        if (__initAppInfo == null) {
          throw IllegalArgumentException("Argument \"initAppInfo\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"initAppInfo\" is missing and does not have an android:defaultValue")
      }
      return ForceUpdateFragmentArgs(__initAppInfo)
    }
  }
}
