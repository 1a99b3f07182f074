/*
 * Builds MainActivity with Robolectric's setup() rather than through AppTest, in native graphics
 * mode so that drawing yields real pixels.
 */
package com.cytedex.fmod

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.cytedex.fmod.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wj.fmod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: opens MainActivity as the launcher does and draws its first screen to target/screenshot.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotTest {
    @Test
    fun drawsFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom bar must carry four menu items before anything is drawn.
        assertEquals(4, activity.findViewById<BottomNavigationView>(R.id.bottomView)!!.menu.size())
        val decor = activity.window.decorView
        // EXACTLY specs fix the decor view at the bitmap's 480 × 800, so the layout fills the
        // image exactly.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshot.png")
        // PNG is lossless, so quality 100 has no effect; compress returns false if writing fails.
        out.outputStream().use { assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        assertTrue(out.length() > 1000)
    }
}
