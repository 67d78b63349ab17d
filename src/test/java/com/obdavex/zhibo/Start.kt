/*
 * After Backend is started and the app is pointed at it, the test builds MainActivity, idles the
 * main looper, and walks the decor view to print each visible, non-blank text. It then draws the
 * decor view into an ARGB_8888 bitmap and writes it as a PNG under target. NATIVE graphics mode
 * lets the Canvas draw real pixels.
 */
package com.obdavex.zhibo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app under Robolectric against the server stand-in: launches MainActivity, prints the
 * texts the screen shows and saves a screenshot (README: the start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        Backend.start()
        Backend.pointApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted work so that the first layout and any early callbacks finish before the
        // screen is read.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        printTexts(root)
        // createBitmap rejects a zero width or height, so an unmeasured view still gets a 1×1
        // bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path is resolved against the working directory of the test run.
        val shot = File("target/start.png")
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${shot.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown requires the view and all its ancestors to be visible; blank texts are skipped.
        if (view is TextView && view.isShown && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
