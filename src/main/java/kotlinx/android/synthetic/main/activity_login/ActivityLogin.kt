// What the kotlin-android-extensions plugin made for layout activity_login (no such plugin runs under Maven).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import com.cyvirex.supply.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Looks the view up on each access; null while the shown layout has no tabBarLayout.
 */
val Activity.tabBarLayout get() = findViewById<QMUITopBarLayout>(R.id.tabBarLayout)
