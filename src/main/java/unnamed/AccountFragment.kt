package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.entity.message.ExtraEventMessage
import org.greenrobot.eventbus.EventBus

/**
 * 我的账号: the stored user's nickname, phone and terminal, or an offer to log in while no session
 * is stored. Shown again each time it resumes, so a login on the login screen shows on return.
 */
class AccountFragment : BaseFragment<BasePresenter<*, *>>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_account

    override fun setListeners() {
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_logout).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each resume, so a login on the login screen shows when the user returns.
        showUser()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Resolved through the "activity" route group.
            R.id.btn_login -> ARouter.getInstance().build("/activity/login").navigation(activity)
            R.id.btn_logout -> {
                // Clears what LoginFragment stored, so no session is left.
                PreferenceDelegate.UserInfo.run {
                    // sid is what counts as the session; uid 0 and empty fields are the logged-out
                    // values.
                    uid = 0L
                    sid = ""
                    avatar = ""
                    terId = ""
                    phone = ""
                    // The nickname text becomes the login prompt shown while logged out.
                    nickname = "立即登录"
                    loginName = ""
                    userPassword = ""
                }
                // Posted after the store is cleared, so anyone handling the event reads no
                // session.
                EventBus.getDefault().post(ExtraEventMessage("EVENT_LOGOUT", null))
                showUser()
            }
        }
    }

    private fun showUser() {
        val view = requireView()
        // Logged in means a non-empty sid; the other fields are not checked.
        val loggedIn = PreferenceDelegate.UserInfo.sid.isNotEmpty()
        view.findViewById<TextView>(R.id.text_nickname).text = PreferenceDelegate.UserInfo.nickname
        view.findViewById<TextView>(R.id.text_phone).text = "手机号：${PreferenceDelegate.UserInfo.phone}"
        view.findViewById<TextView>(R.id.text_terminal).text = "终端编号：${PreferenceDelegate.UserInfo.terId}"
        view.findViewById<View>(R.id.layout_user).visibility = if (loggedIn) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btn_login).visibility = if (loggedIn) View.GONE else View.VISIBLE
    }
}
