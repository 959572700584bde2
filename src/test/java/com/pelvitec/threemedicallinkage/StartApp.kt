package com.pelvitec.threemedicallinkage

import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the app as Android runs it, in Robolectric — the manifest's Application, then the
 * launcher activity — with the backend stand-in on loopback. Prints the screen's visible texts and writes a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launch().get()
        // The condition never holds, so this always runs the full 1500 ms, letting the start
        // screens settle and requests answer.
        Screens.waitFor(1500) { false }
        // Path taken from the start.png system property, made absolute so the printed path is
        // unambiguous.
        val png = File(System.getProperty("start.png", "target/start.png")).absoluteFile
        Screens.png(activity, png)
        println("== ${activity.javaClass.name}")
        Screens.texts().forEach { println(it) }
        println("== screen written to $png")
    }
}
