/*
 * Checks the native modules and view managers each ModulePackage variant creates, the React
 * context they hold, and the static value the default variant keeps.
 */
package app.bridge.tasks

import android.support.v4.media.session.*
import app.*
import com.facebook.react.bridge.*
import org.junit.*

class ModulePackageTest : RobolectricTest() {
  // After asserting each module's context, strips the shared Firebase class prefix so the expected
  // names stay short.
  private fun modules(variant: Int, reactContext: ReactApplicationContext = ReactApplicationContext(context)) = ModulePackage(variant).createNativeModules(reactContext)
    .map { assertSame(reactContext, (it as ReactContextBaseJavaModule).reactApplicationContext); it.javaClass.simpleName.removePrefix("ReactNativeFirebase") }

  @Test
  fun eachVariantRegistersItsModules() {
    val expected = listOf("FirestoreModule", "FirestoreCollectionModule", "FirestoreDocumentModule", "FirestoreTransactionModule", "RNDeviceModule", "InstallApkModule",
      "FFmpegModule", "InstallApkModule", "MediaScannerModule", "PythonModule", "CookieManagerModule", "RNFSManager", "MessagingModule", "BackgroundActionsModule",
      "AnalyticsModule", "AppModule", "UtilsModule")
    // Variants 0 to 13 must yield this exact ordered list, with InstallApkModule appearing twice.
    assertEquals(expected, (0..13).flatMap { modules(it) })
    assertEquals(listOf("LinearGradientManager"), (-1..13).flatMap { ModulePackage(it).createViewManagers(ReactApplicationContext(context)) }.map { it.javaClass.simpleName })
  }

  @Test
  fun defaultVariantKeepsTheFirstApplicationContext() {
    b_2.f = null
    modules(-1)
    val first = b_2.f
    modules(-1, ReactApplicationContext(context.baseContext))
    // The test expects the first call to store the application context, and the second call, with
    // another context, to leave it unchanged.
    assertTrue(first === context.applicationContext && b_2.f === first)
  }
}
