/*
 * Confirm action of the download prompt: dismisses the dialog, starts downloading the stored url,
 * then closes the fragment's page.
 */
package unnamed

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class DownloadConfirmListener(private val starter: DownloadStarter, val url: String) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        starter.startDownload(url)
        starter.fragment.closePage()
    }
}
