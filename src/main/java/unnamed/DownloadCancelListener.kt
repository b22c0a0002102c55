/*
 * Cancel action of the download prompt: dismisses the dialog and closes the fragment's page
 * without downloading.
 */
package unnamed

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class DownloadCancelListener(private val starter: DownloadStarter) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        starter.fragment.closePage()
    }
}
