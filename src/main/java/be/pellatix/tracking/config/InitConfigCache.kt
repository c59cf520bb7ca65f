/*
 * Loads and stores the init config for the current platform profile, running all file work on the
 * IO dispatcher. readShippedConfig decodes the bundled asset, readFromCache decodes a copy kept
 * under the app cache directory, and putInCache writes that copy. Both readers decode an
 * InitConfigModel and return its initConfig, or return null after reporting read and parse
 * failures to the optional listener and the logger. A cached file that fails to parse triggers
 * clearCache, so later reads miss until putInCache writes again.
 */
package be.pellatix.tracking.config

import android.content.Context
import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.base.Logger
import be.pellatix.tracking.base.coroutine.Dispatchers
import be.pellatix.tracking.base.model.TrackingResponse
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.io.readText
import kotlin.io.use
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Passing other Logger and Dispatchers values changes where warnings go and which dispatcher runs
 * the file work.
 */
internal class InitConfigCache(
    private val context: Context,
    internal val platform: Platform,
    private val responseListener: TrackingResponseListener?,
    internal val json: Json,
    internal val logger: Logger = Logger,
    private val dispatchers: Dispatchers = Dispatchers,
) {

    companion object {
        /**
         * Relative to the app cache directory; with profile name demo, readers and writer both
         * resolve to cacheDir/trackingsdk/init_config/demo.json, one file per profile.
         */
        const val APP_CACHE_PATH = "trackingsdk/init_config/"
        const val APP_CACHE_EXTENSION = ".json"
    }

    /**
     * Returns InitConfig, read from local assets folder, or null when something went wrong
     */
    suspend fun readShippedConfig(): InitConfig? =
        withContext(dispatchers.io) {
            try {
                // The shipped asset uses a per-profile folder holding default.json, unlike the
                // flat cache layout.
                val inputStream = context.assets.open("trackingsdk/${platform.profileName}/default.json")
                // use closes the reader and the asset stream underneath it, even when reading
                // throws.
                val contents = InputStreamReader(inputStream, Charsets.UTF_8).use { it.readText() }
                return@withContext json.decodeFromString<InitConfigModel>(contents).initConfig
            } catch (ex: IOException) {
                responseListener?.onEvent(TrackingResponse.Failure.UnreadableInitConfig("Couldn't read init config from assets", ex))
                logger.w("Couldn't read init config from assets", ex)
            } catch (ex: SerializationException) {
                responseListener?.onEvent(TrackingResponse.Failure.UnparsableInitConfig("Couldn't deserialize init config from assets", ex))
                logger.w("Serialization exception: $ex", ex)
            }
            // Reached only after a caught failure, since the success path returns from inside the
            // try.
            return@withContext null
        }

    /**
     * Returns InitConfig, read from App cache directory, or null when something went wrong
     */
    suspend fun readFromCache(): InitConfig? =
        withContext(dispatchers.io) {
            try {
                val file = File("${context.cacheDir.path}/$APP_CACHE_PATH", "${platform.profileName}$APP_CACHE_EXTENSION")
                // A missing or unreadable file yields null without any listener event or log
                // entry.
                if (file.canRead()) {
                    val contents = InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { it.readText() }
                    return@withContext json.decodeFromString<InitConfigModel>(contents).initConfig
                }
            } catch (ex: IOException) {
                responseListener?.onEvent(TrackingResponse.Failure.UnreadableInitConfig("Couldn't read init config from cache", ex))
                logger.w("Couldn't read init config from cache", ex)
            } catch (ex: SerializationException) {
                responseListener?.onEvent(TrackingResponse.Failure.UnparsableInitConfig("Couldn't deserialize init config from cache", ex))
                // Deletes the whole init_config directory, every profile's file included; the
                // returned Result is not checked here.
                clearCache(context)
                logger.w("Cached config is outdated. Clearing cache...", ex)
            }
            return@withContext null
        }

    /**
     * Writes InitConfigModel to file in app's cache directory
     */
    suspend fun putInCache(context: Context, initConfigModel: InitConfigModel): Unit =
        withContext(dispatchers.io) {
            try {
                // Uses the context passed in, not the constructor's, to locate the cache
                // directory.
                val dir = File(context.cacheDir, APP_CACHE_PATH)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File(dir, "${platform.profileName}$APP_CACHE_EXTENSION")
                // If mkdirs could not create the directory, canWrite is false and the method
                // returns after the warning.
                if (dir.canWrite().not()) {
                    logger.w("Couldn't write file init config in App cache directory")
                    return@withContext
                }
                if (file.exists().not()) {
                    file.createNewFile()
                }

                if (file.canWrite()) {
                    // Save your object
                    OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
                        // FileOutputStream truncates the file, so an earlier, longer config is
                        // fully replaced.
                        it.write(json.encodeToString(initConfigModel))
                    }
                } else {
                    logger.w("Couldn't write file init config in cache")
                }
            } catch (ex: IOException) {
                // Write failures are only logged; unlike the readers, no listener event is sent.
                logger.w("Couldn't put init config in cache", ex)
            } catch (ex: SerializationException) {
                logger.w("Serialization exception: $ex", ex)
            }
        }

    suspend fun clearCache(context: Context): Result<Boolean> =
        withContext(dispatchers.io) {
            runCatching {
                // Success carries the true or false from deleteRecursively; a thrown exception
                // becomes a failed Result instead of propagating.
                File(context.cacheDir, APP_CACHE_PATH).deleteRecursively()
            }
        }
}
