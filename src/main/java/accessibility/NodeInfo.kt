package accessibility

import android.view.accessibility.AccessibilityNodeInfo

/** A node of a virtual view tree handed to accessibility services (a node provider's answer). */
class NodeInfo(val info: AccessibilityNodeInfo)
