// Stand-in for React Native's dev support interfaces.
package com.facebook.react.devsupport.interfaces

interface PackagerStatusCallback

interface DevSupportManager {
    interface PausedInDebuggerOverlayCommandListener
}
