/*
 * Holds a sensor's name and its vendor's name as two read-only strings.
 */
package device.scan

class SensorInfo(val sensorName: String, val vendorName: String)
