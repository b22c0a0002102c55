// What the kotlin-android-extensions plugin made for layout fragment_login2 (no such plugin runs under Maven).
package kotlinx.android.synthetic.main.fragment_login2

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.cyvirex.supply.R

/**
 * requireView throws before the view is created or after it is destroyed; each access finds the
 * view again.
 */
val Fragment.edit_user_name get() = requireView().findViewById<EditText>(R.id.edit_user_name)
val Fragment.edit_confirm_password get() = requireView().findViewById<EditText>(R.id.edit_confirm_password)
val Fragment.btn_confirm_password_check get() = requireView().findViewById<Button>(R.id.btn_confirm_password_check)
val Fragment.btn_confirm get() = requireView().findViewById<Button>(R.id.btn_confirm)
