/*
 * Downloads an APK through the system DownloadManager and opens the package installer once the
 * download finishes. The constructor registers a broadcast receiver for completion and
 * notification-click events, so each instance listens from the moment it is created. download()
 * clears the downloads folder, enqueues the request and stores the returned id. On a completion
 * broadcast the receiver rebuilds the expected apk path, starts the install and unregisters
 * itself. After every broadcast it also queries the status of the stored id, and a failed status
 * hands the URL to a browser instead. The id field links download() to that status query, so
 * download() has to run first.
 */
package com.meltanix.bedding.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.getFilePath
import java.io.File

/**
 * Desc： 下载类工具
 */
class DownLoadUtil(
    private val mContext: Context,
    private val mDownloadUrl: String,
    private val mFileName: String,
    private val mFileTitle: String
) {

    private val TAG = "DownLoadUtil"
    private val downManager: DownloadManager
    /**
     * Set only by download() from enqueue(); until then it stays 0, and a status query filters on
     * id 0.
     */
    private var id: Long = 0
    private val receiver: DownLoadCompleteReceiver

    init {
        downManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        // 注册广播，监听下载状态
        receiver = DownLoadCompleteReceiver()
        // The receiver is active from construction even if download() is never called, and only
        // the completion branch unregisters it.
        mContext.registerReceiver(receiver, filter)
    }

    fun download() {
        val fileDir: File =
            File(getFilePath(mContext) + File.separator + Environment.DIRECTORY_DOWNLOADS)
        // Removes every file and subfolder left in the downloads folder before the new request is
        // queued.
        deleteAllFiles(fileDir)
        val request = DownloadManager.Request(Uri.parse(mDownloadUrl))
        //设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        //设置通知栏标题
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(mFileTitle)
        request.setDescription("文件正在下载")
        request.setAllowedOverRoaming(true)
        //设置文件存放目录
        request.setDestinationInExternalFilesDir(
            mContext,
            Environment.DIRECTORY_DOWNLOADS,
            "$mFileName.apk"
        )

        // The id returned here is the one getDownLoad() later filters its query on.
        id = downManager.enqueue(request)
    }

    /**
     * 安装apk
     *
     * @param context
     * @param filePath
     */
    fun install(context: Context, filePath: String) {
        val i = Intent(Intent.ACTION_VIEW)
        val file = File(filePath)
        // Installation only proceeds for an existing, non-empty regular file; otherwise the method
        // returns without starting anything.
        if (file.length() > 0 && file.exists() && file.isFile) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                val apkUri: Uri? =
                    FileProvider.getUriForFile(context, "com.meltanix.bedding.fileprovider", file)
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The package-archive MIME type routes the intent to the system installer; the
                // new-task and read-grant flags are set only in this API 24+ branch.
                i.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                i.setDataAndType(
                    Uri.parse("file://$filePath"),
                    "application/vnd.android.package-archive"
                )
            }
            context.startActivity(i)
        }
    }

    /**
     * 注册一个广播, 监听下载状态
     */
    private inner class DownLoadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The branch is chosen by the action alone; the broadcast's download id is not
            // compared with id.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val filePath: String =
                    getFilePath(mContext) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "$mFileName.apk"

                // The path is rebuilt from mFileName, so a name of "app" resolves to
                // <base>/Download/app.apk under the folder returned by getFilePath.
                install(mContext, filePath)
                //下载完毕后销毁
                mContext.unregisterReceiver(receiver)
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED == intent.action) {
                Toast.makeText(mContext, "正在下载中！！！", Toast.LENGTH_SHORT).show()
            }
            // Runs after either action, so a notification click also triggers a status lookup for
            // id.
            getDownLoad()
        }
    }

    /**
     * 查询下载状态
     */
    private fun getDownLoad() {
        val dm = downManager
        val query = DownloadManager.Query()
        query.setFilterById(id)
        val cursor = dm.query(query)
        // An empty cursor, for example when the id is unknown to DownloadManager, leaves without
        // doing anything.
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            when (status) {
                DownloadManager.STATUS_FAILED -> {
                    L.d(TAG, "STATUS_FAILED")
                    // 系统下载失败时改用浏览器下载
                    Toast.makeText(mContext, "系统下载失败，跳转到浏览器下载！！！", Toast.LENGTH_SHORT).show()
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(mDownloadUrl))
                    // resolveActivity() returning null means no app can open the URL, so a toast
                    // is shown instead of starting the chooser, which would otherwise fail.
                    if (intent.resolveActivity(mContext.packageManager) != null) {
                        mContext.startActivity(Intent.createChooser(intent, "请选择浏览器"))
                    } else {
                        Toast.makeText(mContext, "请下载浏览器", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                // Paused, pending, running and successful states are only logged; the install for
                // success is driven by the completion branch in the receiver.
                DownloadManager.STATUS_PAUSED -> {
                    L.d(TAG, "STATUS_PAUSED")
                }
                DownloadManager.STATUS_PENDING -> {
                    L.d(TAG, "STATUS_PENDING")
                }
                DownloadManager.STATUS_RUNNING -> {
                    L.d(TAG, "STATUS_RUNNING")
                }
                DownloadManager.STATUS_SUCCESSFUL -> {
                    L.d(TAG, "STATUS_SUCCESSFUL")
                }
            }
        }
    }

    /**
     * 删除目录下所有文件
     *
     * @Title: deleteAllFiles
     */
    private fun deleteAllFiles(root: File) {
        // listFiles() returns null when root is not a readable directory, in which case nothing is
        // deleted.
        val files: Array<File>? = root.listFiles()
        if(null !== files)
            for (file in files) {
                // Subfolders are emptied recursively before File.delete(), because delete() fails
                // on a non-empty directory.
                if (file.isDirectory) { // 判断是否为文件夹
                    deleteAllFiles(file) // 递归
                    try {
                        file.delete()
                    } catch (e: Exception) {
                    }
                } else {
                    if (file.exists()) { // 判断是否存在
                        // For a plain file listFiles() returns null, so this recursive call
                        // returns immediately and only the delete below takes effect.
                        deleteAllFiles(file) // 递归
                        try {
                            file.delete()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
    }
}
