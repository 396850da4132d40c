package com.bramerel.map.mapxusmap

/**
 * Marks a field filled from one language of a localized JSON object; value is "field::language",
 * e.g. "name::zh-Hant".
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalizedName(val value: String)
