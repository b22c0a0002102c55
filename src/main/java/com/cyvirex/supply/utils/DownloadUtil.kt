package com.cyvirex.supply.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import unnamed.ApkDownloadStore
import java.io.File

/**
 * Hands the download of [url] to Android's DownloadManager, which fetches it in the background to
 * [fileName] in the app's external Download folder and shows its progress as a notification. The path
 * is kept with ApkDownloadStore; a file that an earlier download left at the same path is deleted first.
 */
class DownloadUtil(activity: Activity, url: String, fileName: String) {
    init {
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        val path = file.absolutePath
        // Deleted only when ApkDownloadStore holds this exact path.
        if (ApkDownloadStore.isSavedPath(activity, path)) {
            ApkDownloadStore.deleteFile(path)
        }
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setDestinationUri(Uri.fromFile(file))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once; the download id is not kept, so completion is not followed
        // here.
        manager.enqueue(request)
        // Saved when the download is queued, before the file exists at the path.
        ApkDownloadStore.setSavedPath(activity, path)
    }
}
