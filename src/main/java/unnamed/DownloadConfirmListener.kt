package unnamed

class DownloadConfirmListener(private val starter: DownloadStarter, val url: String) : we0.b {
    override fun a(dialog: ve0, index: Int) {
        dialog.dismiss()
        // startDownload runs before closePage, so the URL is handed over before the page goes
        // away.
        starter.startDownload(url)
        starter.fragment.closePage()
    }
}
