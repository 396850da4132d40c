package com.bramerel.dropin.core.ui.utils

import com.bramerel.map.mapxusmap.api.services.model.building.Address

/**
 * Retrieves the display string of an address.
 *
 * @return The street of the address.
 */
fun Address.getDisplayString(): String {
    // Only the street is used; other address fields are ignored.
    return this.street
}
