package unnamed

import com.cyvirex.supply.R
import com.tencent.smtt.sdk.DownloadListener

/**
 * Shows a confirmation dialog for each download, except on qmuiteam.com.
 */
class DownloadStarter(val fragment: WebExplorerFragment<*>) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // This is a plain prefix test on the http and https forms.
        if (url.startsWith("http://qmuiteam.com") || url.startsWith("https://qmuiteam.com")) {
            startDownload(url);
        } else {
            // Cancel closes the page; OK starts the download and then closes the page.
            val builder = ve0.a(fragment.I())
            builder.E("确认下载此文件？")
            builder.d(R.string.cancel, DownloadCancelListener(this));
            builder.d(R.string.ok, DownloadConfirmListener(this, url))
            builder.w(wc0.g(fragment.I()))
            builder.y()
        }
    }

    fun startDownload(url: String) {

    }
}
