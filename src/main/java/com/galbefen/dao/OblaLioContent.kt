package com.galbefen.dao

/**
 * One item of the traffic news list: type 0 is a normal item (title, date and link), another type a
 * category heading (cat). canOpen says whether a tap opens its link.
 */
class OblaLioContent(
    val type: Int,
    val cat: String,
    val title: String,
    val date: String,
    val link: String,
) {
    @JvmField
    var canOpen = true
}
