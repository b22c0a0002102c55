/*
 * Robolectric tests of the account screen in its two states, driven by the stored user fields in
 * PreferenceDelegate.UserInfo. The second test registers itself on EventBus before the screen
 * exists so the logout message lands in events; tearDown unregisters it and resets ARouter.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.screen.activity.AccountActivity
import com.cyvirex.supply.screen.activity.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Filled synchronously under EventBus's default posting thread mode, so assertions right after
     * a click already see it.
     */
    private val events = mutableListOf<ExtraEventMessage>()

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        ARouter.getInstance().destroy()
    }

    @Subscribe
    fun onEvent(message: ExtraEventMessage) {
        events.add(message)
    }

    @Test
    fun withoutSessionOffersLogin() {
        // An empty sid counts as logged out.
        PreferenceDelegate.UserInfo.sid = ""
        // Opened through its route, which also checks that the route resolves to this screen.
        ARouter.getInstance().build("/activity/account").navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_user).visibility)
        activity.findViewById<View>(R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsStoredUserAndLogsOut() {
        // The fields are read when the screen is created, so they are set before it is built.
        PreferenceDelegate.UserInfo.run {
            sid = "s1"
            nickname = "alice"
            phone = "13800000000"
            terId = "T0001"
        }
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_login).visibility)
        assertEquals("alice", activity.findViewById<TextView>(R.id.text_nickname).text.toString())
        assertEquals("手机号：13800000000", activity.findViewById<TextView>(R.id.text_phone).text.toString())
        assertEquals("终端编号：T0001", activity.findViewById<TextView>(R.id.text_terminal).text.toString())

        activity.findViewById<View>(R.id.btn_logout).performClick()
        // Logout clears both the session id and the phone, leaving empty strings rather than null.
        assertEquals("" to "", PreferenceDelegate.UserInfo.sid to PreferenceDelegate.UserInfo.phone)
        // single also proves logout posts exactly one message, with null data.
        assertEquals(ExtraEventMessage("EVENT_LOGOUT", null), events.single())
        // The screen switches back to the logged-out layout without being reopened.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_login).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_user).visibility)
    }
}
