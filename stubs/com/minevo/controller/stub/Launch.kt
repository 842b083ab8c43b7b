// Launcher (not a test): starts the stand-in server and the real MainActivity under Robolectric, this
// project's Android host, then saves a PNG of the screen and prints its texts. Run: mvn test -Dtest=Launch
package com.minevo.controller.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.MainActivity
import java.io.File
import java.net.InetSocketAddress
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StubServer(File(System.getProperty("launch.fs", "stubs")))
        val url = server.start()
        ShadowNsdManager.server = InetSocketAddress("127.0.0.1", server.mock.port)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The server screen lists the server that discovery found.
            compose.waitUntil(10_000) { compose.onAllNodesWithText(url).fetchSemanticsNodes().isNotEmpty() }
            val png = File("target/launch.png")
            runCatching {
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${png.absolutePath}")
            }.onFailure { println("No screenshot: $it") }
            val texts = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
                node.children.forEach(::walk)
            }
            compose.onAllNodes(isRoot()).fetchSemanticsNodes(false).forEach(::walk)
            println("Visible texts:\n" + texts.joinToString("\n") { "  $it" })
        }
        server.shutdown()
        ShadowNsdManager.server = null
    }
}
