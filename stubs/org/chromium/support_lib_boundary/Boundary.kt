// Stand-in for the web-view support library's reply proxy boundary interface.
package org.chromium.support_lib_boundary

interface JsReplyProxyBoundaryInterface
