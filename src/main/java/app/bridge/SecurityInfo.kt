package app.bridge

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager

/** The services the device's security signals read: the policy manager and the keyguard. */
class SecurityInfo(val devicePolicyManager: DevicePolicyManager?, val keyguardManager: KeyguardManager?)
