// Stand-in for the HMS location kit's file-download parameters (not served): what to fetch and where to save it.
package com.huawei.location.lite.common.util.filedownload

class DownloadFileParam {
    var fileName: String? = null
        private set
    var saveFilePath: String? = null
        private set
    var serviceType: String? = null
        private set
    var subType: String? = null
        private set

    fun setFileName(name: String) { fileName = name }
    fun setSaveFilePath(path: String) { saveFilePath = path }
    fun setServiceType(type: String) { serviceType = type }
    fun setSubType(type: String) { subType = type }
}
