/*
 * Downloads one music file per intent into the music cache and reports progress through the shared
 * DownDataManager. onHandleIntent reads the URL, file name and type id from the extras. It then
 * rejects names that escape the cache directory and skips files already present. Otherwise it
 * streams the response body to disk using the Retrofit WebService built in init. Because both
 * schedulers are trampoline, the download and its callbacks run on the IntentService worker thread
 * before onHandleIntent returns.
 */
package com.meltanix.bedding.beddings.base.music

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import com.meltanix.pbase.Config
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.getMusicCacheDir
import com.meltanix.pbase.extend.toast
import com.meltanix.pbase.repository.WebService
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class DownIntentService : IntentService("DownIntentService") {

    private var mDownloadDisposable: Disposable? = null
    private val TAG = this.javaClass.simpleName

    private val mWebservice: WebService

    init {
        val retrofit = Retrofit.Builder()
            .baseUrl(Config.url("https://download.example/"))
            .client(OkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        mWebservice = retrofit.create(WebService::class.java)
    }

    override fun onHandleIntent(intent: Intent?) {//在后台执行intent
        val downloadurl = intent?.getStringExtra("fileUrl")
        val filename = intent?.getStringExtra("filename")
        val typeId = intent?.getStringExtra("typeId")
        val position = intent?.getIntExtra("id", 0)
        val adPosition = intent?.getIntExtra("position", 0)
        // A null intent leaves the URL and filename null, so no work is done. Past this check the
        // intent is non-null, so position and adPosition are non-null too.
        if (!TextUtils.isEmpty(downloadurl) && !TextUtils.isEmpty(filename)) {

            // typeId "2" picks the normal folder; any other value, including a missing extra,
            // picks pregnant.
            val type = if (typeId == "2") "normal" else "pregnant"
            val musicDir = getMusicCacheDir(this, type)
            // The canonical target must lie under musicDir, so a name such as "../x" is logged and
            // the intent dropped.
            if (!isInsideDir(musicDir, File(musicDir, filename + ".mp3"))) {
                L.d(TAG, "invalid filename :$filename")
                return
            }
            val listFiles = musicDir.listFiles()
            // An existing file with the same name ends the request without any progress or error
            // event.
            listFiles?.forEach {
                if (it.name == filename + ".mp3") {
                    return
                }
            }

            // downloadFile 返回响应体
            L.d(TAG, "DOWNLOAD:$downloadurl")
            // Disposes the subscription kept from the previous intent before storing the new one.
            mDownloadDisposable?.dispose()

            mDownloadDisposable = mWebservice.downloadFile(Config.url(downloadurl!!))
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline())
                .subscribe(Consumer<ResponseBody> { responseBody ->
                    var outputStream: FileOutputStream? = null
                    val bytes = ByteArray(2048)
                    var sum: Long = 0
                    var total: Long
                    try {
                        val inputStream: InputStream = responseBody.byteStream()
                        total = responseBody.contentLength()
                        val fileDir = File(getMusicCacheDir(this, type).absolutePath)
                        if (!fileDir.exists()) fileDir.mkdirs()
                        val files = File(fileDir, filename + ".mp3")
                        outputStream = FileOutputStream(files)
                        var length = 0
                        while ((inputStream.read(bytes).also { length = it }) > 0) {
                            sum += length
                            outputStream.write(bytes, 0, length)
                            // Percentage of bytes written so far. For example, 1024 of 4096 bytes
                            // gives 25.
                            val progress: Int = (sum * 100 / total).toInt()
                            // Fires after every chunk of up to 2048 bytes. The "id" extra is sent
                            // as index and the "position" extra as position.
                            DownDataManager.getInstance().setDownDataChangedMessage(filename!!, progress, position!!, false, typeId ?: "",adPosition!!) // 获取下载进度
                        }
                        outputStream.flush()
                    } finally {
                        outputStream?.close()
                    }
                }, Consumer<Throwable> { e: Throwable ->
                    DownDataManager.getInstance().setDownDataChangedMessage(filename!!, 0, position!!, true, typeId ?: "",adPosition!!)
                    val cacheDir = getMusicCacheDir(this)
                    val errorDir = File(cacheDir.absolutePath + type)
                    val file = File(errorDir, filename + ".mp3")
                    if (isInsideDir(errorDir, file) && file.isFile && file.exists()) {
                        file.delete() //删除错误文件
                    }
                    toast(this, "下载失败！")
                    L.d(TAG, "get some error :" + e.message)
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any subscription still held when the service is destroyed.
        mDownloadDisposable?.dispose()
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        // Appending a separator stops a sibling such as ".../normalX" from matching ".../normal".
        // canonicalPath resolves ".." before the comparison.
        val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(basePrefix)
    }
}
