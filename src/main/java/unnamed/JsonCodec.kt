package unnamed

import com.cyvirex.supply.entity.PayInfoEntity
import com.cyvirex.supply.entity.WXPayResponseEntity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * The JSON the app and its pages exchange.
 */
object JsonCodec {
    /**
     * One shared Gson; Gson instances can be used from several threads.
     */
    private val gson = Gson()

    /**
     * Data of SendJsRefresh: {"refresh":true}.
     */
    fun refreshPayload(): String = gson.toJson(mapOf("refresh" to true))

    /**
     * A payment's answer for the page: {"code":0} paid, -1 failed, -2 cancelled.
     */
    fun encodeResult(code: Int): String = gson.toJson(mapOf("code" to code))

    /**
     * The page's {"pay_type":6|7,"pay_info":"..."}.
     */
    fun decodePayInfo(json: String): PayInfoEntity = gson.fromJson(json, PayInfoEntity::class.java)

    /**
     * WeChat's order fields (appid, partnerid, prepayid, noncestr, timestamp, package, sign) as the
     * request the WeChat SDK sends.
     */
    fun toWeChatRequest(json: String): PayReq {
        // Fields absent from the JSON stay null in the request.
        val info = gson.fromJson(json, WXPayResponseEntity::class.java)
        val request = PayReq()
        request.appId = info.appid
        request.partnerId = info.partnerid
        request.prepayId = info.prepayid
        request.nonceStr = info.noncestr
        request.timeStamp = info.timestamp
        // package is a Kotlin keyword, hence the backticks; PayReq names it packageValue.
        request.packageValue = info.`package`
        request.sign = info.sign
        return request
    }

    /**
     * Maps become JSON objects with their keys as field names.
     */
    fun toJsonString(value: Any): String = gson.toJson(value)

    /**
     * Data of SendDataToJS: {"id":..,"name":"..","token":".."}.
     */
    fun buildUserMessage(id: Long, name: String, token: String): String =
        gson.toJson(mapOf("id" to id, "name" to name, "token" to token))
}
