package unnamed

/**
 * Cancelling closes the whole page, not just the dialog.
 */
class DownloadCancelListener(private val starter: DownloadStarter) : we0.b {
    override fun a(dialog: ve0, index: Int) {
        dialog.dismiss()
        starter.fragment.closePage()
    }
}
