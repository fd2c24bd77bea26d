package app

import app.bridge.tasks.ModulePackage
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test

/** The start: prints the modules and view managers of each package variant. */
class HostExample : RobolectricTest() {
  @Test
  fun start() {
    val reactContext = ReactApplicationContext(context)
    for (variant in (0..12) + -1) ModulePackage(variant).run {
      println("variant $variant: modules ${createNativeModules(reactContext).map { it.javaClass.simpleName }}, view managers ${createViewManagers(reactContext).map { it.javaClass.simpleName }}")
    }
  }
}
