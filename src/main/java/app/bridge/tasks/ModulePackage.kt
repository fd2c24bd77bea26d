/*
 * Supplies React Native with the native modules and view managers of one library group, chosen by
 * the integer variant given at construction. createNativeModules and createViewManagers switch on
 * the same variant, so one instance always describes one group: the Firestore modules, device
 * info, cookies, file system, messaging, background actions or analytics, the app's installer,
 * FFmpeg, media-scanner or Python module, or by default the Firebase app and utils modules.
 * Variant 9 contributes no native modules and only a linear gradient view manager.
 */
package app.bridge.tasks

import androidx.annotation.NonNull

import com.BV.LinearGradient.LinearGradientManager
import com.asterinet.react.bgactions.BackgroundActionsModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.learnium.RNDeviceInfo.RNDeviceModule
import com.pnutdownloader.FFmpegModule
import com.pnutdownloader.InstallApkModule
import com.pnutdownloader.MediaScannerModule
import com.pnutdownloader.PythonModule
import com.reactnativecommunity.cookies.CookieManagerModule
import com.rnfs.RNFSManager

import io.invertase.firebase.analytics.ReactNativeFirebaseAnalyticsModule
import io.invertase.firebase.app.ReactNativeFirebaseAppModule
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreCollectionModule
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreDocumentModule
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreModule
import io.invertase.firebase.firestore.ReactNativeFirebaseFirestoreTransactionModule
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import io.invertase.firebase.utils.ReactNativeFirebaseUtilsModule

import java.util.Arrays
import java.util.Collections

// One package class for several libraries; the variant selects which modules are exposed.
class ModulePackage(val variant: Int) : ReactPackage {

    @NonNull
    override fun createNativeModules(@NonNull context: ReactApplicationContext) : List<NativeModule> {
        // Lists come back in different forms, a mutable ArrayList for some variants and immutable
        // or fixed-size lists from listOf, Arrays.asList and Collections.emptyList for others, so
        // callers must not assume the result can be modified.
        when (variant) {
            0 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(ReactNativeFirebaseFirestoreModule(context))
                modules.add(ReactNativeFirebaseFirestoreCollectionModule(context))
                modules.add(ReactNativeFirebaseFirestoreDocumentModule(context))
                modules.add(ReactNativeFirebaseFirestoreTransactionModule(context))
                return modules;
            }
            1 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(RNDeviceModule(context))
                return modules;
            }
            // Variants 2 and 4 produce the same module type; the switch gives them no other
            // difference.
            2 -> return listOf(InstallApkModule(context));
            3 -> return listOf(FFmpegModule(context));
            4 -> return listOf(InstallApkModule(context));
            5 -> return listOf(MediaScannerModule(context));
            6 -> return listOf(PythonModule(context));
            7 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(CookieManagerModule(context))
                return modules;
            }
            8 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(RNFSManager(context))
                return modules;
            }
            // Variant 9 exposes no native module; its only contribution is the view manager
            // returned by createViewManagers.
            9 -> return Collections.emptyList();
            10 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(ReactNativeFirebaseMessagingModule(context))
                return modules;
            }
            11 -> return Arrays.asList<NativeModule>(BackgroundActionsModule(context));
            12 -> {
                val modules = ArrayList<NativeModule>()
                modules.add(ReactNativeFirebaseAnalyticsModule(context))
                return modules;
            }
            else -> {
                // Any variant outside 0 to 12 lands here; the application context is written to
                // the static field only while it is still null, so the first context stored is
                // kept and later calls leave it unchanged.
                if (android.support.v4.media.session.b_2.f == null) {
                    android.support.v4.media.session.b_2.f = context.applicationContext
                }

                val modules = ArrayList<NativeModule>()

                modules.add(ReactNativeFirebaseAppModule(context))
                modules.add(ReactNativeFirebaseUtilsModule(context))

                return modules;
            }
        }
    }

    @NonNull
    override fun createViewManagers(@NonNull context: ReactApplicationContext) : List<ViewManager<*, *>> {
        // Only variant 9 returns a view manager; every other variant, including unknown ones,
        // returns an empty list, written in three ways with the same result.
        when (variant) {
            2, 3, 4, 5, 6 -> return emptyList();
            // Arrays.asList with no arguments yields an empty fixed-size list.
            7, 8 -> return Arrays.asList<ViewManager<*, *>>();
            9 -> return Collections.singletonList(LinearGradientManager());
            else -> return Collections.emptyList();
        }
    }
}
