/*
 * Keeps NIA sign-in state in a private preference file named after the package plus ".nia": key
 * pair strings, an access token, a registration response and an e-shop token response. The two
 * response objects are turned into JSON by TypeConvertors on each write and parsed back on each
 * read, so only the SharedPreferences instance is held in memory. currentOwner combines both
 * stored responses and prefers the e-shop user id. deleteAll wipes every key at once.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.et_kutils.appContext

/**
 * Shortcuts for accessing shared preferences
 */
class NiaPrefs {
    companion object {
        /** Private preferences  */
        private const val NIA_AC_TOKEN = "NIA_AC_TOKEN"

        private const val NIA_JWT_TOKEN = "NIA_JWT_TOKEN"

        private const val NIA_REG_RES = "NIA_REG_RES"

        private const val NIA_PRIVATE_KEY = "NIA_PRIVATE_KEY"

        private const val NIA_PUBLIC_KEY = "NIA_PUBLIC_KEY"

        /** Access to shared preferences */
        val prefs: SharedPreferences by lazy {
            // The file is opened lazily on first access, so appContext must already be usable when
            // any property here is first read or written.
            appContext.getSharedPreferences(
                appContext.packageName + ".nia",
                Context.MODE_PRIVATE
            )
        }

        fun deleteAll() {
            val editor = prefs.edit()
            // Clearing removes the keys, tokens and both responses together. apply writes to disk
            // in the background, but the in-memory state is cleared at once, so a read right after
            // sees nothing stored.
            editor.clear()
            editor.apply()
        }

        /**
         * Private key
         */
        var privateKey: String?
            get() = prefs.getString(NIA_PRIVATE_KEY, null)
            set(privateKey) {
                // Assigning null stores nothing: putString with a null value removes the key, so
                // the getter returns null again.
                prefs.edit {
                    putString(NIA_PRIVATE_KEY, privateKey)
                }
            }


        /**
         * Public key
         */
        var publicKey: String?
            get() = prefs.getString(NIA_PUBLIC_KEY, null)
            set(publicKey) {
                prefs.edit {
                    putString(NIA_PUBLIC_KEY, publicKey)
                }
            }



        /**
         * NIA registration response
         */
        var niaRegRes: NiaRegisterRes?
            get() {
                val json = prefs.getString(NIA_REG_RES, null)
                // The json value is null when nothing is stored, and it is passed to the converter
                // unchanged.
                return TypeConvertors().niaRegisterResFromJson(json)
            }
            set(niaRegisterRes) {
                val json = TypeConvertors().niaRegisterResToJson(niaRegisterRes)
                // Whatever the converter produced replaces the stored entry; a null result removes
                // the key.
                prefs.edit {
                    putString(NIA_REG_RES, json)
                }
            }

        /**
         * Id of the signed-in account (e-shop user id, else the NIA registration), null when nobody is signed in
         */
        fun currentOwner(): String? =
            niaJWTTokenRes?.user?.id?.takeIf { it.isNotBlank() }
                ?: niaRegRes?.applicationId?.takeIf { it.isNotBlank() }

        /**
         * NIA_AC_TOKEN
         */
        var niaACToken: String
            get() = prefs.getString(NIA_AC_TOKEN, "") ?: ""
            set(niaACToken) {
                // The getter maps a missing entry to an empty string, so callers test for empty
                // rather than null. This setter takes a non-null value and so cannot remove the
                // key.
                prefs.edit {
                    putString(NIA_AC_TOKEN, niaACToken)
                }
            }


        /**
         * NIA_JWT_TOKEN
         */
        var niaJWTTokenRes: EshopTokenRes?
            get() {
                val json = prefs.getString(NIA_JWT_TOKEN, null)
                // currentOwner reads this parse first; a null response or a blank user id makes it
                // fall back to the registration's applicationId.
                return TypeConvertors().niaTokenResFromJson(json)
            }
            set(niaJWTTokenRes) {
                val json = TypeConvertors().niaTokenResToJson(niaJWTTokenRes)
                prefs.edit {
                    putString(NIA_JWT_TOKEN, json)
                }
            }
    }
}
