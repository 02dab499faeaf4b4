/*
 * Renders the launched main screen into a bitmap and writes it out as a PNG file. Native graphics
 * mode makes drawing produce real pixels rather than blank ones.
 */
package com.tortator.finding.be

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone's launcher does and saves the screen as target/main-screen.png.
 * Not part of the test run: README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screen = startApp().window.decorView
        // Sized from the laid-out decor view, so the app must already be started and laid out.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        // use closes the stream once the image is written.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The main screen is in ${file.absolutePath}")
    }
}
