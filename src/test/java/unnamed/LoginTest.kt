/*
 * Checks the login screen against a StubServer that holds one user, alice with the password
 * secret. The server starts before each test, and its address is set as the supply.api.url
 * property. Each test builds a LoginActivity with openLogin, taps its buttons and uses waitUntil
 * to let the network answer arrive on the main looper. The test class registers itself on the
 * default EventBus, so the login event is collected in events. It also resets the stored sid to
 * empty, so each test starts logged out, and tearDown undoes all of this.
 */
package unnamed

import android.text.InputType
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.screen.activity.LoginActivity
import com.cyvirex.supply.stub.StubServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Waits, running the main looper, until [done] holds. */
fun waitUntil(done: () -> Boolean) {
    // Runs at most 400 rounds with a 25 ms sleep, about 10 seconds, checking after the looper has
    // run each time.
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** Opens the login screen with [name] and [password] typed in. */
fun openLogin(name: String, password: String): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
    findViewById<EditText>(R.id.edit_user_name).setText(name)
    findViewById<EditText>(R.id.edit_confirm_password).setText(password)
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val stub = StubServer(mapOf("alice" to "secret"))
    private val events = mutableListOf<ExtraEventMessage>()

    @Before
    fun setUp() {
        System.setProperty("supply.api.url", stub.start())
        EventBus.getDefault().register(this)
        // Cleared so that a sid left by another test can't pass for this login's.
        PreferenceDelegate.UserInfo.sid = ""
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        stub.close()
        System.clearProperty("supply.api.url")
        ARouter.getInstance().destroy()
    }

    @Subscribe
    fun onEvent(message: ExtraEventMessage) {
        events.add(message)
    }

    @Test
    fun loginStoresUserPostsEventAndCloses() {
        val activity = openLogin("alice", "secret")
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        // The activity finishing is the sign that the login answer was handled.
        waitUntil { activity.isFinishing }
        PreferenceDelegate.UserInfo.run {
            assertEquals("alice", loginName)
            // The stored password is the encrypted form sent to the server, not the plain text.
            assertEquals("5eb65d433a752f20d1da4eb86c784c8a", userPassword)
            // The stub's sid is 16 random bytes written as hex, so it has 32 characters.
            assertEquals(32, sid.length)
            // alice is the stub's first user, so her uid is 1 and her terminal id is T%04d of 1,
            // which is T0001.
            assertEquals("alice" to "T0001", nickname to terId)
        }
        assertEquals("EVENT_LOGIN", events.single().what)
        // The event's JSON carries the same sid that was stored.
        assertTrue(events.single().data!!.contains("\"sid\":\"${PreferenceDelegate.UserInfo.sid}\""))
    }

    @Test
    fun confirmNeedsBothFieldsAndEyeShowsPassword() {
        val activity = openLogin("alice", "")
        val confirm = activity.findViewById<Button>(R.id.btn_confirm)
        assertFalse(confirm.isEnabled)
        // Even while the button is disabled, a direct performClick reaches the handler, which
        // shows the empty-fields toast.
        confirm.performClick()
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast())

        val password = activity.findViewById<EditText>(R.id.edit_confirm_password)
        password.setText("secret")
        assertTrue(confirm.isEnabled)
        val eye = activity.findViewById<Button>(R.id.btn_confirm_password_check)
        eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        // The caret goes back to the end of the six-character password after the input type
        // changes.
        assertEquals(6, password.selectionStart)
        eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
    }

    @Test
    fun refusedLoginOrNoServerToastsAndStays() {
        val activity = openLogin("alice", "wrong")
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        // With the stub shut down, the second attempt can't connect, so the network-failure toast
        // follows.
        stub.close()
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接失败" }
        assertFalse(activity.isFinishing)
        // Neither failure stores a session.
        assertEquals("", PreferenceDelegate.UserInfo.sid)
    }
}
