package com.bramerel.dropin.core.utils

/**
 * Japanese display names for category keys.
 */
object JaCategoryHardCode {
    private val jaCategoryMap = mapOf<String,String>(
        "event" to "イベント",
        "restaurants" to "レストラン",
        "shopping" to "ショッピング",
        "facility.restroom" to "お手洗い",
        "restaurants.drinks" to "ドリンクスタンド",
        "transport" to "交通",
        "facility.parking" to "駐車場",
        "CategoryEntrance.Experience" to "体験",
        "CategoryEntrance.Garden" to "庭園",
        "CategoryEntrance.Bank" to "銀行",
        "" to "もっと",

        "arts_entertainment" to "アート&エンターテイメント",
        "facility" to "施設",
        "beauty_spas" to "ビューティー&スパ",
        "health_medical" to "保健医療",
        "local_services" to "介護施設",
        "education" to "教育",
        "public_services_government" to "行政・公共サービス",
        "automotive" to "自動車",
        "sports_activities" to "スポーツ活動",
        "professional_services" to "専門的サービス",
        "workplace" to "職場"

    )
    /**
     * Returns the Japanese name of the entry whose key equals [category], else of the first entry whose key contains it, ignoring case.
     **/
    fun findJaCategoryName(category: String): String? {
        // Falls back to matching by substring over keys in declaration order, and mapOf keeps
        // that order. So for a key without an exact entry, reordering entries changes results.
        return jaCategoryMap.entries.find { (key,_)->
            key.equals(category,ignoreCase = true)
        }?.value ?: jaCategoryMap.entries.find { (key,_)->
            key.contains(category,ignoreCase = true)
        }?.value
    }
}
