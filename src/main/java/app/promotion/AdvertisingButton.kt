package app.promotion

/**
 * One button of a promotion, as the server's BUTTONS entries give it: its label and colours, the
 * size code ("S", "L" or normal), the first action with its page and link, and the second action
 * with its public transport subtype, district, text and position.
 */
class AdvertisingButton(
    val ref: String,
    val label: String,
    val backgroundColor: String,
    val textColor: String,
    val sizeCode: String,
    val action: String,
    val page: String,
    val link: String,
    val action2: String,
    val action2Subtype: String,
    val action2District: String,
    val action2Text: String,
    val latitude: Double,
    val longitude: Double
)
