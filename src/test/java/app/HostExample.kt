package app

import app.bridge.tasks.ModulePackage
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: does React Native's part, asking each package variant for its modules and view managers. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun start() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        for (variant in (0..12) + -1) {
            val modulePackage = ModulePackage(variant)
            val modules = modulePackage.createNativeModules(context).map { it.javaClass.simpleName }
            val viewManagers = modulePackage.createViewManagers(context).map { it.javaClass.simpleName }
            println("variant $variant: modules $modules, view managers $viewManagers")
        }
    }
}
