package app.bridge2

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** The WebView provider's objects, each cast to its support-library boundary interface. */
interface WebViewProviderFactory {
    fun getSupportedFeatures2(): Array<String>
    fun getDropDataProvider(): DropDataContentProviderBoundaryInterface
    fun getStatics(): StaticsBoundaryInterface
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
