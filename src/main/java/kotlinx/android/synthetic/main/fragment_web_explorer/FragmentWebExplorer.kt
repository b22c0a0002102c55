// What the kotlin-android-extensions plugin made for layout fragment_web_explorer (no such plugin runs under Maven).
package kotlinx.android.synthetic.main.fragment_web_explorer

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.cyvirex.supply.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * requireView throws before the view is created or after it is destroyed; each access finds the
 * view again.
 */
val Fragment.tabBarLayout get() = requireView().findViewById<QMUITopBarLayout>(R.id.tabBarLayout)
val Fragment.progressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)
val Fragment.container get() = requireView().findViewById<FrameLayout>(R.id.container)
val Fragment.btnCircle get() = requireView().findViewById<Button>(R.id.btnCircle)
