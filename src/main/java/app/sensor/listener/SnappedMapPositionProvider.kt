package app.sensor.listener

import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorAccInput
import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorGyroInput
import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorGyroUncalInput
import java.util.TreeMap

/**
 * The motion sensor readings kept for snapping the map position, keyed by arrival time in ns;
 * the three buffers are read and changed only while holding [dataLock].
 */
class SnappedMapPositionProvider {
    val dataLock = Any()
    val accData = TreeMap<Long, SensorAccInput>()
    val gyroUncalData = TreeMap<Long, SensorGyroUncalInput>()
    val gyroData = TreeMap<Long, SensorGyroInput>()
}
