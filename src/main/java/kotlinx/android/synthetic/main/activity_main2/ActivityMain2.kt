// What the kotlin-android-extensions plugin made for layout activity_main2 (no such plugin runs under Maven).
package kotlinx.android.synthetic.main.activity_main2

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.cyvirex.supply.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property calls findViewById on every access; null while the shown layout lacks that id.
 */
val Activity.tabBarLayout get() = findViewById<QMUITopBarLayout>(R.id.tabBarLayout)
val Activity.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
val Activity.container get() = findViewById<FrameLayout>(R.id.container)
val Activity.btnNavigationView get() = findViewById<BottomNavigationView>(R.id.btnNavigationView)
