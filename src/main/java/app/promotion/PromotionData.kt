package app.promotion

/**
 * One promotion from the server's list (PROMOREF, PROMONUM, TITLE, IMAGE, IMAGE_DESC, LINK,
 * SHOWPOPUP, COUNTDOWN, TOTAL_ROWS, ROW_n_BUTTON, EVERYDAY, SHOW_*_BTN and BUTTONS), in that order.
 */
data class PromotionData(
    val promoRef: String,
    val promoNum: String,
    val title: String,
    val image: String,
    val imageDesc: String,
    val link: String,
    val showPopup: String,
    val countdown: Int,
    val totalRows: Int,
    val row1Button: Int,
    val row2Button: Int,
    val row3Button: Int,
    val row4Button: Int,
    val row5Button: Int,
    val everyDay: String,
    val showEveryDayButton: String,
    val showNotShowButton: String,
    val showNotShowAllButton: String,
    val buttons: List<*>,
    var shown: Boolean = false
) {
    /** The image's file name, the last part of its path. */
    val imageFileName: String get() = image.substringAfterLast('/')
    val description: String get() = imageDesc

    // the same fields under the names other screens use
    val promotionId: String get() = promoRef
    val advertId: String get() = promoNum
    val imageName: String get() = imageFileName
    val contentDescription: String get() = imageDesc
    val dynamicType: Int get() = totalRows
    val row1Count: Int get() = row1Button
    val row2Count: Int get() = row2Button
    val row3Count: Int get() = row3Button
    val row4Count: Int get() = row4Button
    val row5Count: Int get() = row5Button
    val key: String get() = promoRef
    val showStatus: String get() = showEveryDayButton
    val fileName: String get() = imageFileName
}
