/*
 * Handles each download the web view reports. URLs starting with the http or https qmuiteam.com
 * prefix download at once. Any other URL first shows a confirmation dialog whose cancel and ok
 * actions are DownloadCancelListener and DownloadConfirmListener, and both of them close the page.
 */
package unnamed

import android.webkit.URLUtil
import com.cyvirex.supply.R
import com.cyvirex.supply.utils.DownloadUtil
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.smtt.sdk.DownloadListener

class DownloadStarter(val fragment: WebExplorerFragment<*>) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (url.startsWith("http://qmuiteam.com") || url.startsWith("https://qmuiteam.com")) {
            startDownload(url)
        } else {
            val builder = QMUIDialog.MessageDialogBuilder(fragment.context)
            builder.setMessage("确认下载此文件？")
            builder.addAction(R.string.cancel, DownloadCancelListener(this))
            builder.addAction(R.string.ok, DownloadConfirmListener(this, url))
            builder.setSkinManager(QMUISkinManager.defaultInstance(fragment.context))
            builder.show()
        }
    }

    fun startDownload(url: String) {
        // The file name is guessed from the URL alone, since null is passed for content
        // disposition and MIME type.
        DownloadUtil(fragment.requireActivity(), url, URLUtil.guessFileName(url, null, null))
    }
}
