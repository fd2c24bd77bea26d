// Stand-in for React Native's choreographer provider.
package com.facebook.react.internal

interface ChoreographerProvider
