/*
 * Defines the internal string keys under which marker properties are stored, one set for POI
 * markers and a parallel set for event markers, each built by appending a suffix to its group
 * prefix.
 */
package com.bramerel.dropin.core.marker

/**
 * Unlike the other keys, this one carries no prefix, so it is the same string for both marker
 * kinds.
 */
internal const val CUSTOM_DATA = "custom_data"

/**
 * The separate prefixes keep POI and event keys apart. For example, POI_ID is
 * "bramerel-drop-in-poi-marker-id" and EVENT_ID is "bramerel-drop-in-event-marker-id".
 */
private const val POI_MARKER_PREFIX = "bramerel-drop-in-poi-marker-"
internal const val POI_ID = POI_MARKER_PREFIX + "id"
internal const val POI_BUILDING_ID = POI_MARKER_PREFIX + "building-id"
internal const val POI_FLOOR_ID = POI_MARKER_PREFIX + "floor-id"
internal const val POI_MARKER_JSON = POI_MARKER_PREFIX + "marker-json"
internal const val POI_IS_OUTDOOR = POI_MARKER_PREFIX + "is-outdoor"
internal const val POI_ORDINAL = POI_MARKER_PREFIX + "ordinal"

private const val EVENT_MARKER_PREFIX = "bramerel-drop-in-event-marker-"
internal const val EVENT_ID = EVENT_MARKER_PREFIX + "id"
internal const val EVENT_BUILDING_ID = EVENT_MARKER_PREFIX + "building-id"
internal const val EVENT_FLOOR_ID = EVENT_MARKER_PREFIX + "floor-id"
internal const val EVENT_MARKER_JSON = EVENT_MARKER_PREFIX + "marker-json"
internal const val EVENT_IS_OUTDOOR = EVENT_MARKER_PREFIX + "is-outdoor"
internal const val EVENT_ORDINAL = EVENT_MARKER_PREFIX + "ordinal"
