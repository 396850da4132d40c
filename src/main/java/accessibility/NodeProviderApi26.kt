package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import app.bottommenu.TypedHandler

/** From API 26 the provider is also asked for extra data of a node; the handler adds none. */
class NodeProviderApi26(handler: TypedHandler) : NodeProviderBase(handler) {
    override fun addExtraDataToAccessibilityNodeInfo(virtualViewId: Int, info: AccessibilityNodeInfo, extraDataKey: String, arguments: Bundle?) {}
}
