/*
 * Gives each test a fresh temporary directory, a StubServer serving it, and a discovery route to
 * that server through ShadowNsdManager. MainActivity is launched on demand through
 * ActivityScenario. Tests either sign in first, storing the base URL and a token before launch, or
 * start from a fresh state. Waits go through until, which prints the screen's texts before
 * rethrowing a failure. untilServer also runs the main looper and reads the server state under its
 * lock. After each test the activity, Coil, the event stream, the server, the shadow's address and
 * the directory are torn down, in that order.
 */
package com.minevo.controller

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import com.minevo.controller.app.AppContainer
import com.minevo.controller.app.MinevoApplication
import com.minevo.controller.stub.ShadowNsdManager
import com.minevo.controller.stub.StubServer
import com.minevo.controller.stub.StubState
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** Base of the app's tests: the stand-in server, the app's own container and MainActivity. */
abstract class AppTest {
    /**
     * The rule is empty because the activity comes from ActivityScenario in launch, not from the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * JUnit builds a new instance for each test, so each test gets its own directory, which
     * stopAll deletes.
     */
    val fsRoot = Files.createTempDirectory("fs").toFile()
    val server = StubServer(fsRoot)
    lateinit var url: String
    val state: StubState get() = server.state
    val app: MinevoApplication get() = ApplicationProvider.getApplicationContext()
    val container: AppContainer get() = app.container
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        // The server's URL is known only once it has started, which is why url is lateinit.
        url = server.start()
        // Discovery under the shadow resolves to the mock's port on loopback; stopAll resets it to
        // null.
        ShadowNsdManager.server = InetSocketAddress("127.0.0.1", server.mock.port)
    }

    @After
    fun stopAll() {
        scenario?.close()
        // Coil keeps one image loader per process, built from the first test's application.
        Coil.reset()
        container.events.stop()
        server.shutdown()
        ShadowNsdManager.server = null
        fsRoot.deleteRecursively()
    }

    /** Points the app at the server and signs in through the app's own API, as a past run left it. */
    fun signIn() {
        container.settings.baseUrl = url
        // setup's result is stored as the token, so a later launch starts already signed in as
        // that user.
        runBlocking { container.tokens.save(container.api.setup("admin", "secret")) }
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Signs in and opens the main screen on the home tab, once it shows the zones: the app has
     * chosen the active zone, as a user sees before acting.
     */
    fun launchSignedIn() {
        signIn()
        launch()
        // Waiting for the queue heading and then the zone name means the home tab has loaded and
        // the zones have arrived.
        waitText(str(R.string.home_queue))
        waitText("Living Room")
    }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Lets the main looper's clock run forward (debounces, polls and delayed syncs). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Any failure, including the timeout, first prints the screen texts and is then rethrown
     * unchanged.
     */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) = try { compose.waitUntil(timeoutMs, condition) } catch (e: Throwable) { dump(); throw e }

    fun dump() {
        val texts = mutableListOf<String>()
        // Editable text is shown in brackets and content descriptions in braces, so they stand
        // apart from plain text in the dump.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[" + it.text + "]" }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "{" + it + "}" }
            n.children.forEach(::walk)
        }
        // The unmerged tree is walked so child texts show separately; runCatching keeps a failing
        // dump from hiding the error being reported.
        runCatching { compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes(false).forEach(::walk) }
        println("SCREEN: " + texts.joinToString(" | "))
    }

    /** Waits until the server's state meets [condition]. */
    fun untilServer(condition: StubState.() -> Boolean) = until {
        // Runs the main looper between checks, where the app resumes between the requests of a chain.
        idle(0)
        // The server's threads change this state, so it is read under the same lock they use.
        synchronized(state) { state.condition() }
    }

    /** Waits until zone z-1's queue holds exactly these tracks, in order. */
    fun untilQueue(vararg ids: String) = untilServer { zones.getValue("z-1").queue.map { it.trackId } == ids.toList() }

    fun waitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        until { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        // The nodes are queried again after the wait, and onFirst picks the first of several
        // matches.
        return compose.onAllNodesWithText(text, substring).onFirst()
    }

    fun waitGone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun clickText(text: String, substring: Boolean = false) {
        // Scrolling is attempted and its failure ignored, because a node outside any scrollable
        // container cannot scroll.
        waitText(text, substring).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickDesc(description: String) {
        until { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(description).onFirst().performClick()
    }
}
