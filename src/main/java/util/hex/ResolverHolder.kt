package util.hex

import android.content.ContentResolver

/**
 * Holds the content resolver that the device settings are read through (SettingLookup reads
 * Settings.Global, Secure and System with it). Inferred from its one caller, like
 * identifiers.AndroidIdProvider: a resolver that may be unset.
 */
class ResolverHolder(val contentResolver: ContentResolver?)
