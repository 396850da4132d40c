// Stand-in for the HMS location kit's file download request (not served). There is no HMS download service here, so
// a request fetches nothing and reports that to its callback.
package app.app.download

import app.app.listener.RefreshListener
import app.app.vdr.VdrLoadCallback
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam

class DownloadRequest(val kind: Int, val param: DownloadFileParam, val listener: RefreshListener) {
    fun execute(callback: VdrLoadCallback) = callback.onResult(false)

    // The SDM plugin's download reports to its own callback the same way.
    fun execute(callback: app.app.sdm.SdmLoadCallback) = callback.onResult(false)
}
