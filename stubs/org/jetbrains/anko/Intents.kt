// Stand-in for Anko's startActivity (Anko is not served): the pairs go into the intent as extras.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // A null value throws here, whereas Anko puts a null extra.
        when (value) {
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has an unsupported type")
        }
    }
    startActivity(intent)
}
