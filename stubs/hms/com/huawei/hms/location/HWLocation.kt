// Stand-in for HMS com.huawei.hms.location.HWLocation (not served): one location fix of the HMS kit.
package com.huawei.hms.location

import android.location.Location

class HWLocation(provider: String?) : Location(provider)
