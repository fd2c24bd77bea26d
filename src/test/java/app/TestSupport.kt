/*
 * Gives every test class Robolectric's runner, JUnit assertions and the emulated application, plus
 * a helper that makes a fresh temporary directory on each call.
 */
package app

import org.junit.Assert
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

/** Tests run under Robolectric, on its application. */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricTest : Assert() {
  val context get() = RuntimeEnvironment.getApplication()
}

fun tempDir(): File = Files.createTempDirectory("test").toFile()
