/*
 * Builds share URLs on one fixed domain, optionally prefixed by the configured project name, and
 * always ends them with the from=share query parameter.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.impl.DropInUISDKImpl

class ShareLinkFactory {
    internal fun buildShareLink(info: ShareLocationInfo): String {
        val projectConfig = DropInUISDKImpl.config.projectConfig

        val url = StringBuilder()
        val domain = "https://share.example"
        url.append(domain)

        projectConfig?.name?.run {
            if (this.isNotEmpty()) {
                url.append("/" + projectConfig.name)
            }
        }
        url.append("/location")
            .append("?")
            .append("lng=" + info.lon)
            .append("&")
            .append("lat=" + info.lat)
            .append("&")
            .append("buildingId=" + info.buildingId)
            .append("&")
            .append("floorId=" + info.floorId)
            .append("&")
            .append("from=share")
        return url.toString()
    }

    internal fun buildShareLink(tag: String, id: String): String {
        val projectConfig = DropInUISDKImpl.config.projectConfig

        val url = StringBuilder()
        val domain = "https://share.example"
        url.append(domain)

        if (projectConfig == null || projectConfig.name.isNullOrEmpty()) {
            if (tag.isNotEmpty()) {
                url.append("/" + tag)
            }
            if (id.isNotEmpty()) {
                url.append("/" + id)
            }
        } else {
            url.append("/" + projectConfig.name)
            if (tag.isNotEmpty() && tag != "venue") {
                if (id.isNotEmpty()) {
                    url.append("/" + tag)
                    url.append("/" + id)
                }
            }
        }
        url.append("?")
            .append("from=share")
        return url.toString()
    }
}
