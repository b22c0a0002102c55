/*
 * A login screen. setListeners wires the two buttons and text watchers for both fields, and the
 * confirm button is enabled only while both fields hold text. A confirm click encrypts the
 * password and passes both credentials to LoginPresenter. When the presenter calls onLoginSuccess,
 * it stores the response and the entered credentials in PreferenceDelegate.UserInfo, posts a login
 * event on the default EventBus and finishes the page, so that callback depends on a confirm click
 * having filled userName and password first.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.cyvirex.supply.R
import com.cyvirex.supply.entity.LoginResponseEntity
import com.cyvirex.supply.entity.message.ExtraEventMessage

import kotlinx.android.synthetic.main.fragment_login2.*

import org.greenrobot.eventbus.EventBus

/**
 * 登录视图
 */
class LoginFragment : BaseFragment<LoginPresenter>(), LoginView, View.OnClickListener, TextWatcherHelper.OnTextChangedListener {

    /**
     * Starts false, so the password begins hidden, and each click on the eye button flips it.
     */
    private var passwordVisible: Boolean = false
    /**
     * Holds the latest Editable from each watched field and stays null until that field first
     * changes, so the confirm button stays disabled until both fields have been edited.
     */
    private var userNameText: Editable? = null
    private var confirmPasswordText: Editable? = null
    private var userName: String? = null
    private var password: String? = null

    override fun initPresenter() {
        presenter = LoginPresenter()
        presenter?.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login2
    }

    override fun initData(arguments: Bundle?) {

    }

    override fun setListeners() {
        btn_confirm.setOnClickListener(this)
        btn_confirm_password_check.setOnClickListener(this)

        TextWatcherHelper.register(edit_user_name, this)
        TextWatcherHelper.register(edit_confirm_password, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm_password_check -> {
                passwordVisible = !passwordVisible

                btn_confirm_password_check.isSelected = passwordVisible

                // Text class with the visible-password variation when shown, the password one when hidden.
                edit_confirm_password.inputType = if (passwordVisible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                // Puts the cursor after the last character, so typing continues at the end after
                // the input type changes.
                edit_confirm_password.setSelection(this.edit_confirm_password.text
                        .toString().length)
            }
            R.id.btn_confirm -> {
                // Both values are kept in fields because onLoginSuccess later writes them to PreferenceDelegate.UserInfo.
                userName = edit_user_name.text.toString()
                // The emptiness check below tests this encrypted result, not the raw field text.
                password = PasswordEncryptor.encrypt(edit_confirm_password.text.toString())

                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    showToast("账号或密码不能为空")
                } else {
                    // isEmpty returned false for both values, so neither is null here.
                    presenter?.login(userName!!, password!!)
                }
            }
        }
    }

    override fun onTextChanged(editText: EditText?, editable: Editable?) {
        when (editText?.id) {
            R.id.edit_user_name -> {
                userNameText = editable
                updateConfirmButton()
            }
            R.id.edit_confirm_password -> {
                confirmPasswordText = editable
                updateConfirmButton()
            }
        }
    }

    private fun updateConfirmButton() {
        // A field that has not changed yet (null Editable) counts as empty.
        val userNameNotEmpty = userNameText?.isNotEmpty() ?: false
        val confirmPasswordNotEmpty = confirmPasswordText?.isNotEmpty() ?: false

        btn_confirm.isEnabled = userNameNotEmpty && confirmPasswordNotEmpty
    }

    override fun onLoginSuccess(loginResponseEntity: LoginResponseEntity?) {
        // With a null response, nothing is stored, no event is posted and the page stays open.
        if (loginResponseEntity == null) return

        PreferenceDelegate.UserInfo.uid = loginResponseEntity.id
        // Missing response fields are stored as empty strings, except the nickname, which falls
        // back to a fixed label.
        PreferenceDelegate.UserInfo.sid = loginResponseEntity.sid ?: ""
        PreferenceDelegate.UserInfo.avatar = loginResponseEntity.head_img ?: ""
        PreferenceDelegate.UserInfo.terId = loginResponseEntity.terminal?.id ?: ""
        PreferenceDelegate.UserInfo.phone = loginResponseEntity.phone ?: ""
        PreferenceDelegate.UserInfo.nickname = loginResponseEntity.user_name ?: "立即登录"
        PreferenceDelegate.UserInfo.loginName = userName!!
        PreferenceDelegate.UserInfo.userPassword = password!!

        EventBus.getDefault().post(ExtraEventMessage("EVENT_LOGIN", JsonCodec.toJsonString(loginResponseEntity)))

        finishPage()
    }
}
