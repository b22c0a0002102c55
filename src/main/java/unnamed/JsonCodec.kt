package unnamed

import com.cyvirex.supply.entity.PayInfoEntity
import com.tencent.mm.opensdk.modelpay.PayReq

object JsonCodec {
    fun refreshPayload(): String = TODO()
    fun encodeResult(code: Int): String = TODO()
    fun decodePayInfo(json: String): PayInfoEntity = TODO()
    fun toWeChatRequest(json: String): PayReq = TODO()
    fun toJsonString(value: Any): String = com.google.gson.Gson().toJson(value)
    fun buildUserMessage(id: Long, name: String, token: String): String = TODO()
}
