package unnamed

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq

object WeChatPayClientFactory {
    fun create(context: Context): WeChatPayClient = TODO()
}

class WeChatPayClient {
    fun pay(request: PayReq, eventName: String) {
        TODO()
    }
}
