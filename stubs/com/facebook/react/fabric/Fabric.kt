// Stand-in for React Native's Fabric UI manager.
package com.facebook.react.fabric

class FabricUIManager
