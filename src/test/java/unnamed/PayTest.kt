/*
 * Checks that pay answers from WeChat and Alipay reach the page as JavaScript, and that empty
 * input is ignored. Each test opens a page and sends it a SendNativeToPay message through call,
 * carrying a pay_type and a pay_info. It then reads lastJs for the encoded result code, and
 * closePages runs after each test. Pay type 6 goes to WeChat, as the appId assertion shows, and
 * type 7 goes to Alipay.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import com.cyvirex.supply.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @After
    fun tearDown() = closePages()

    private fun BrowserFragment.pay(type: Int, info: String?) =
        call("SendNativeToPay", Gson().toJson(mapOf("pay_type" to type, "pay_info" to info)))

    /**
     * The failure message shows the last script, so a mismatch can be read.
     */
    private fun BrowserFragment.assertPageGot(code: Int) =
        assertTrue(lastJs(), lastJs().contains("\"SendNativeToPay\",\"data\":" + Gson().toJson(JsonCodec.encodeResult(code))))

    @Test
    fun weChatAnswerReachesThePage() {
        val fragment = openPage()
        val order = mapOf(
            "appid" to "wx0", "partnerid" to "1", "prepayid" to "p", "noncestr" to "n",
            "timestamp" to "1", "package" to "Sign=WXPay", "sign" to "s"
        )
        fragment.pay(6, Gson().toJson(order))
        assertEquals("wx0", WeChatPayClient.appId)

        // WeChat's part: it starts the entry screen with its answer, here "cancelled"
        val answer = Bundle()
        // errCode -2 is written into the bundle through the response's own toBundle.
        PayResp().apply { errCode = -2 }.toBundle(answer)
        val sender = "com.tencent.mm"
        val version = 1
        // The text that gets hashed for the checksum is the characters at indexes 1 to 8 of the
        // version, the sender and a fixed suffix.
        val signed = "$version${sender}mMcShCsTr".substring(1, 9).toByteArray()
        val checksum = MessageDigest.getInstance("MD5").digest(signed).joinToString("") { "%02x".format(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        answer.putString("_mmessage_appPackage", sender)
        answer.putInt("_mmessage_sdkVersion", version)
        // The checksum goes in as the bytes of the lowercase hex string, not as the raw digest.
        answer.putByteArray("_mmessage_checksum", checksum.toByteArray())
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent().putExtras(answer)).create().get()
        // Lets the entry screen handle the answer before the test checks that it closed and told
        // the page.
        idle()
        assertTrue(entry.isFinishing)
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
        fragment.assertPageGot(-2)
    }

    @Test
    fun alipayUnpaidReachesThePage() {
        val fragment = openPage()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        fragment.pay(7, "app_id=1&biz_content=x")
        val end = System.currentTimeMillis() + 30000
        // Waits up to 30 seconds of real time for any toast, running the looper every 100 ms,
        // because the Alipay answer is not ready at once.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            idle()
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        fragment.assertPageGot(-1)
    }

    @Test
    fun emptyMessageOrOrderDoesNothing() {
        val fragment = openPage()
        val before = fragment.lastJs()
        // Sends an empty message under each of the three pay names, then a null WeChat order and
        // an empty Alipay order.
        for (name in listOf("SendNativeToPay", "SendNativeToWeChatPay", "SendNativeToAliPay")) {
            fragment.call(name, "")
        }
        fragment.pay(6, null)
        fragment.pay(7, "")
        idle()
        assertNull(ShadowToast.getLatestToast())
        // No toast and an unchanged last script show that none of these calls started a payment.
        assertEquals(before, fragment.lastJs())
    }
}
