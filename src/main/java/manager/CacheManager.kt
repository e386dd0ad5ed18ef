package manager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.DiskCache
import com.dortera.qiancamera.MintsApplication

/**
 * The app's caches: Glide's images in memory and on disk, and the files left in the app's cache
 * directory.
 */
class CacheManager private constructor() {

    /** Call on the main thread; the files go on a background thread. */
    fun clear() {
        val context = MintsApplication.getContext()
        Glide.get(context).clearMemory()
        Thread {
            Glide.get(context).clearDiskCache()
            context.cacheDir.listFiles()?.filter { it.name != DiskCache.Factory.DEFAULT_DISK_CACHE_DIR }
                ?.forEach { it.deleteRecursively() }
        }.start()
    }

    companion object {
        private val cacheManager by lazy { CacheManager() }

        fun getInstance(): CacheManager = cacheManager
    }
}
