package com.almedex.fadskit.config.state

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Base64
import androidx.preference.PreferenceManager
import com.almedex.fadskit.network.api.JsonParser
import com.almedex.fadskit.sdk.logs.FadsLogger as LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import kotlin.experimental.xor

/**
 * Keeps simple values in the private "fadskit" preferences file, single strings in the app's
 * default preferences, and the JSON config in a private file named "FAdsKitConfig"; toJson falls
 * back to a bundled asset of the same name when that file cannot be opened.
 */
internal class AppConfigStorage(
    appContext: Context,
    private val jsonManager: JsonParser
) : KeyValueStorage {
    private val context = appContext

    private val prefs: SharedPreferences = appContext.getSharedPreferences("fadskit", Context.MODE_PRIVATE)
    /**
     * Default preferences are opened only on the first storeValue call.
     */
    private val defaultPrefs by lazy { PreferenceManager.getDefaultSharedPreferences(appContext) }

    // The package name serves as the XOR key.
    private fun decodeString(string: String): String {
        // decryptString catches its own errors, so this catch only covers logging or reading the
        // package name; either way a failure yields an empty string rather than an exception.
        return try {
            LogManager.log(LogMessages.DECODE_STRING_OK.text, string)
            val key = context.packageName
            return decryptString(string, key)
        } catch (e: Exception) {
            LogManager.log(LogMessages.DECODE_STRING_ERROR.text)
            ""
        }
    }

    /**
     * Reverses decryptString: the UTF-8 bytes are XORed with the key and then Base64-encoded.
     * Because XOR undoes itself, decrypting with the same key returns the original text. Any
     * failure is logged and gives "".
     */
    private fun encryptString(string: String, keyWord: String): String {
        var result = ""
        val byteUUID = try {
            string.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            string.toByteArray(Charsets.UTF_8)
        }
        try {
            val byteKeyWord = keyWord.toByteArray(Charsets.UTF_8)
            val encodedUUID = xorBytes(byteUUID, byteKeyWord)
            result = Base64.encode(encodedUUID ?: ByteArray(0), Base64.DEFAULT).toString(Charsets.UTF_8)
        } catch (e: java.lang.Exception) {
            LogManager.log(LogMessages.ENCODE_CONFIG_ERROR.text, e.localizedMessage.orEmpty())
        }
        return result
    }

    /**
     * Base64-decodes the input, XORs it with the UTF-8 bytes of keyWord and reads the result as
     * UTF-8. Invalid Base64 becomes an empty array, so the result is "" instead of an exception.
     */
    private fun decryptString(string: String, keyWord: String): String {
        var result = ""
        val stringBytes = try {
            string.toByteArray(charset("UTF-8"))
        } catch (e: java.lang.Exception) {
            LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage.orEmpty())
            string.toByteArray(Charsets.UTF_8)
        }
        val decodedBytes: ByteArray? = try {
            Base64.decode(stringBytes, Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage.orEmpty())
            ByteArray(0)
        }
        try {
            LogManager.log(LogMessages.READ_CONFIG_DECODE_OK.text)
            if (decodedBytes != null) {
                val byteKeyWord = keyWord.toByteArray(Charsets.UTF_8)
                // An empty keyWord makes the modulo in xorBytes divide by zero; the catch below
                // then leaves result as "".
                val encodedUUID = xorBytes(decodedBytes, byteKeyWord) ?: ByteArray(0)
                result = encodedUUID.toString(Charsets.UTF_8)
            }
        } catch (e: java.lang.Exception) {
            LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage.orEmpty())
        }

        return result
    }


    // XORs the data with the key, repeating the key cyclically.
    private fun xorBytes(byteArray1: ByteArray, byteArray2: ByteArray): ByteArray? {
        // The output is always the length of the data, whatever the key length. Example: with 5
        // data bytes and a 3-byte key, indices 0 to 4 use key bytes 0, 1, 2, 0 and 1.
        val result = ByteArray(byteArray1.size)
        for (i in byteArray1.indices) {
            result[i] = (byteArray1[i] xor byteArray2[i % byteArray2.size])
        }
        return result
    }

    /**
     * Each put method writes through apply(): the value is visible to later reads at once, while
     * the disk write happens in the background.
     */
    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Unlike the other put methods, this one writes to the default preferences, so the getters of
     * this class, which all read prefs, do not see values stored here.
     */
    override fun storeValue(key: String, value: String) {
        defaultPrefs.edit().putString(key, value).apply()
    }


    override fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    /**
     * -1 doubles as the "missing" marker for getInt and getLong, so a stored -1 cannot be told
     * apart from an absent key without calling contains.
     */
    override fun getInt(key: String): Int {
        return prefs.getInt(key, -1)
    }

    override fun getLong(key: String): Long {
        return prefs.getLong(key, -1L)
    }

    override fun getString(key: String): String {
        return prefs.getString(key, "").orEmpty()
    }

    /**
     * This is the live map returned by SharedPreferences; changes should go through the put
     * methods, not through this map.
     */
    override fun getAll(): MutableMap<String, *> {
        return prefs.all
    }


    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    /**
     * Writes the given value under "key_uuid", the same key getStoredId reads back.
     */
    override fun remove(randomUUID: String) {
        prefs.edit().putString("key_uuid", randomUUID).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun getStoredId(): String {
        return prefs.getString("key_uuid", "").orEmpty()
    }

    /**
     * Returns the app's versionName from PackageManager, or "" if the package is not found or
     * versionName is null.
     */
    override fun getStoredString(): String {
        return try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            LogManager.log(LogMessages.GET_APPLICATION_BUILD_APP_VERSION.text, packageInfo.versionName)
            packageInfo.versionName.orEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            LogManager.log(
                LogMessages.GET_APPLICATION_BUILD_APP_VERSION_ERROR.text,
                e.localizedMessage.orEmpty()
            )
            ""
        }
    }

    /**
     * Returns true only when a non-empty object was written; an empty object leaves any existing
     * file untouched and returns false. MODE_PRIVATE replaces the previous file contents.
     */
    override fun putJson(jsonBody: JSONObject): Boolean {
        var result = false
        try {
            if (jsonBody.length() != 0) {
                val jsonString = jsonBody.toString()
                val outputStream =
                    context.openFileOutput("FAdsKitConfig", Context.MODE_PRIVATE)
                val outputStreamWriter = OutputStreamWriter(outputStream)
                // use() closes the writer, and with it the file stream, even when write throws.
                outputStreamWriter.use { it.write(jsonString) }
                LogManager.log(LogMessages.WRITE_CONFIG_TO_STORAGE.text, jsonBody.toString(1))
                result = true
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.WRITE_CONFIG_ERROR.text, e.localizedMessage.orEmpty())
        }
        return result
    }

    // Reads the stored config file, falling back to the bundled asset.
    override fun toJson(): JSONObject? {
        var reader: BufferedReader? = null
        val returnString = StringBuffer()

        try {
            val inputStream: InputStream? = try {
                // openFileInput throws when no config has been saved yet, and that exception is
                // what switches reading to the asset.
                context.openFileInput("FAdsKitConfig")
            } catch (e: Exception) {
                context.assets.open("FAdsKitConfig")
            }
            if (inputStream == null) {
                // The finally block still runs on this early return, but reader is still null at
                // that point.
                return null
            }
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = ""
            // readLine drops line breaks, so the lines are joined with no separator; this keeps
            // valid JSON valid, because newlines in JSON can only appear as whitespace between
            // tokens.
            while (reader.readLine().also { line = it } != null) {
                returnString.append(line)
            }
        } catch (e: Exception) {
            // If both the file and the asset fail, the buffer stays empty and parseBody is given
            // "".
            LogManager.log(LogMessages.READ_DEFAULT_CONFIG_ERROR.text, e.localizedMessage.orEmpty())
        } finally {
            reader?.apply {
                try {
                    close()
                } catch (e: IOException) {
                    LogManager.log(
                        LogMessages.READ_DEFAULT_CONFIG_ERROR.text,
                        e.localizedMessage.orEmpty()
                    )
                }
            }
        }
        val jsonBodyString = returnString.toString()
        if (jsonBodyString.isNotEmpty()) {
            LogManager.log(LogMessages.READ_DEFAULT_CONFIG_FROM_ASSETS.text, jsonBodyString)
        }
        return jsonManager.parseBody(jsonBodyString)
    }
}
