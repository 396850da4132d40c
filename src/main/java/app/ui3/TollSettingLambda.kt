/*
 * Fills a GeneralWebViewDialog with one of two toll pages: mode 0 takes the HTML from HtmlLoader
 * with crossHarbourFooterData, any other mode from TunnelTollStore with roadTollFooterData. The
 * HTML is set before loadHtml, and the footer is filled before both styles are applied.
 */
package app.ui3

import webdialog.GeneralWebViewDialog
import app.marker.HtmlLoader
import app.toll.TunnelTollStore

class TollSettingLambda(val owner: GeneralWebViewDialog, val mode: Int) : () -> Unit {

    override fun invoke() {
        when (this.mode) {
            0 -> {
                owner.html = HtmlLoader.crossHarbourTunnelToll
                owner.loadHtml()
                owner.populateFooter("", owner.crossHarbourFooterData)
                owner.applyTitleStyle()
                owner.applyFooterStyle()
            }
            else -> {
                owner.html = TunnelTollStore.crossHarbourTunnelToll
                owner.loadHtml()
                owner.populateFooter("", owner.roadTollFooterData)
                owner.applyTitleStyle()
                owner.applyFooterStyle()
            }
        }
    }
}
