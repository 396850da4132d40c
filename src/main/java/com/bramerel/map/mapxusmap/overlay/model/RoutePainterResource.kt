package com.bramerel.map.mapxusmap.overlay.model

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.utils.BitmapUtils

/**
 * Style settings for drawing a route. Each constructor parameter is also a slot in the parcel
 * format, so its position here fixes where it is written in writeToParcel and read in
 * createFromParcel.
 */
data class RoutePainterResource(
    /**
     * The line color of an indoor route.
     *
     */
    var indoorLineColor: Int = Color.parseColor("#49B1D3"),

    /**
     * The line color of an outdoor route.
     *
     */
    var outdoorLineColor: Int = Color.parseColor("#5ACA8B"),
    /**
     * The line color of a shuttle bus route.
     *
     */
    var shuttleBusLineColor: Int = Color.parseColor("#F3A838"),
    /**
     * The dash line color which is dropped between different floors/buildings.
     *
     */
    var dashLineColor: Int = Color.parseColor("#969696"),
    /**
     * The spacing between two arrows which indicates the direction of routes.
     *
     */
    var arrowSymbolSpacing: Float = 1.0f,
    /**
     * The scale of the connector icon,
     */
    var connectorIconSize: Float = 1.0f,
    /**
     * The scale of the start icon or end icon.
     *
     */
    var startEndIconSize: Float = 1.0f,
    /**
     * The scale of the waypoint icon.
     *
     */
    var waypointIconSize: Float = 1.0f,
    /**
     * The scale of the arrow icon.
     *
     */
    var arrowIconSize: Float = 0.5f,

    /**
     * The icon of the arrow
     *
     * @return The icon of the arrow.
     */
    var arrowIcon: Bitmap? = null,
    /**
     * The icon shown at the start point of a route
     *
     * @return The icon shown at the start point of a route
     */
    var startIcon: Bitmap? = null,
    /**
     * The icon shown at the end point of a route.
     *
     */
    var endIcon: Bitmap? = null,


    /**
     * The icon shown at a waypoint.
     *
     */
    var waypointIcon: Bitmap? = null,
    /**
     * The icon of the upward elevator,
     */
    var elevatorUpIcon: Bitmap? = null,
    /**
     * The icon of the downward elevator.
     */
    var elevatorDownIcon: Bitmap? = null,


    /**
     * The icon of the upward escalator.
     */
    var escalatorUpIcon: Bitmap? = null,
    /**
     * The icon of the downward escalator.
     */
    var escalatorDownIcon: Bitmap? = null,


    /**
     * The icon of the upward ramp.
     */
    var rampUpIcon: Bitmap? = null,
    /**
     * The icon of the downward ramp.
     */
    var rampDownIcon: Bitmap? = null,


    /**
     * The icon of the upward stairs.
     */
    var stairsUpIcon: Bitmap? = null,
    /**
     * The icon of the downward stairs.
     */
    var stairsDownIcon: Bitmap? = null,
    /**
     * The icon of a building gate.
     */
    var buildingGateIcon: Bitmap? = null,
    /**
     * Whether to add dash line at the start of a route.
     */
    var isAddStartDash: Boolean = true,
    /**
     * Whether to add dash line at the end of a route.
     */
    var isAddEndDash: Boolean = true,
    /**
     * Whether to add an icon at a waypoint of a route
     */
    var isAddWaypointIcon: Boolean = true,
    /**
     * Whether to add dash line at a waypoint
     */
    var isAddWaypointDash: Boolean = true,
    /**
     * Whether to hide other floors' paths of a route.
     */
    var hiddenTranslucentPaths: Boolean = false
) : Parcelable {

    /**
     * Converts a Drawable with Mapbox BitmapUtils so every icon is held as a Bitmap, which is the
     * Parcelable type writeToParcel writes.
     */
    private fun toBitmap(drawable: Drawable) = BitmapUtils.getBitmapFromDrawable(drawable)

    /**
     * These chaining setters let Java callers configure the object. Each one assigns a single
     * property and returns this same instance, not a copy.
     */
    @Deprecated("java method")
    fun setIndoorLineColor(indoorLineColor: Int) = apply {
        this.indoorLineColor = indoorLineColor
    }

    @Deprecated("java method")
    fun setOutdoorLineColor(outdoorLineColor: Int) = apply {
        this.outdoorLineColor = outdoorLineColor
    }

    @Deprecated("java method")
    fun setDashLineColor(dashLineColor: Int) = apply {
        this.dashLineColor = dashLineColor
    }

    @Deprecated("java method")
    fun setArrowSymbolSpacing(arrowSymbolSpacing: Float) = apply {
        this.arrowSymbolSpacing = arrowSymbolSpacing
    }

    @Deprecated("java method")
    fun setConnectorIconSize(connectorIconSize: Float) = apply {
        this.connectorIconSize = connectorIconSize
    }

    @Deprecated("java method")
    fun setStartEndIconSize(startEndIconSize: Float) = apply {
        this.startEndIconSize = startEndIconSize
    }

    @Deprecated("java method")
    fun setWaypointIconSize(iconSize: Float) = apply {
        this.waypointIconSize = iconSize
    }

    @Deprecated("java method")
    fun setArrowIconSize(arrowIconSize: Float) = apply { this.arrowIconSize = arrowIconSize }

    /**
     * Passing null clears the icon. A non-null Drawable is converted to a Bitmap before it is
     * stored.
     */
    @Deprecated("java method")
    fun setArrowIcon(arrowIcon: Drawable?) = apply { this.arrowIcon = arrowIcon?.let(this::toBitmap) }

    @Deprecated("java method")
    fun setStartIcon(startIcon: Drawable?) = apply { this.startIcon = startIcon?.let(this::toBitmap) }

    @Deprecated("java method")
    fun setEndIcon(endIcon: Drawable?) = apply { this.endIcon = endIcon?.let(this::toBitmap) }

    @Deprecated("java method")
    fun setWaypointIcon(icon: Drawable?) = apply { waypointIcon = icon?.let(this::toBitmap) }

    @Deprecated("java method")
    fun setElevatorUpIcon(elevatorUpIcon: Drawable?) = apply {
        this.elevatorUpIcon = elevatorUpIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setElevatorDownIcon(elevatorDownIcon: Drawable?) = apply {
        this.elevatorDownIcon = elevatorDownIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setEscalatorUpIcon(escalatorUpIcon: Drawable?) = apply {
        this.escalatorUpIcon = escalatorUpIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setEscalatorDownIcon(escalatorDownIcon: Drawable?) = apply {
        this.escalatorDownIcon = escalatorDownIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setRampUpIcon(rampUpIcon: Drawable?) = apply {
        this.rampUpIcon = rampUpIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setRampDownIcon(rampDownIcon: Drawable?) = apply {
        this.rampDownIcon = rampDownIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setStairsUpIcon(stairsUpIcon: Drawable?) = apply {
        this.stairsUpIcon = stairsUpIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setStairsDownIcon(stairsDownIcon: Drawable?) = apply {
        this.stairsDownIcon = stairsDownIcon?.let(this::toBitmap)
    }

    @Deprecated("java method")
    fun setAddStartDash(addStartDash: Boolean) = apply { this.isAddStartDash = addStartDash }

    @Deprecated("java method")
    fun setAddEndDash(addEndDash: Boolean) = apply { this.isAddEndDash = addEndDash }

    /**
     * Sets isAddWaypointIcon and returns this instance, like the other chaining setters.
     */
    @Deprecated("java method")
    fun isAddWaypointIcon(isAdd: Boolean) = apply { this.isAddWaypointIcon = isAdd }

    @Deprecated("java method")
    fun setAddWaypointDash(addWaypointDash: Boolean) = apply {
        this.isAddWaypointDash = addWaypointDash
    }

    @Deprecated("java method")
    fun setHiddenTranslucentPaths(hiddenTranslucentPaths: Boolean) = apply {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths
    }

    @Deprecated("java method")
    fun setBuildingGateIcon(buildingGateIcon: Drawable?) = apply { this.buildingGateIcon = buildingGateIcon?.let(this::toBitmap) }


    /**
     * The String overloads go through Color.parseColor, which accepts forms such as "#RRGGBB" and
     * "#AARRGGBB". It throws IllegalArgumentException for an unrecognised string, and because the
     * throw comes before the assignment, the previous colour is kept.
     */
    @Deprecated("java method")
    fun setIndoorLineColor(indoorLineColor: String) = apply {
        this.indoorLineColor = Color.parseColor(indoorLineColor)
    }

    @Deprecated("java method")
    fun setOutdoorLineColor(outdoorLineColor: String) = apply {
        this.outdoorLineColor = Color.parseColor(outdoorLineColor)
    }

    @Deprecated("java method")
    fun setDashLineColor(dashLineColor: String) = apply {
        this.dashLineColor = Color.parseColor(dashLineColor)
    }

    /**
     * Fields are written strictly in constructor order because createFromParcel passes reads
     * positionally into the constructor. Adding, removing or reordering a field on one side only
     * shifts every later value, so a Float can be read from an Int's bits, and no error is raised.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(indoorLineColor)
        parcel.writeInt(outdoorLineColor)
        parcel.writeInt(shuttleBusLineColor)
        parcel.writeInt(dashLineColor)
        parcel.writeFloat(arrowSymbolSpacing)
        parcel.writeFloat(connectorIconSize)
        parcel.writeFloat(startEndIconSize)
        parcel.writeFloat(waypointIconSize)
        parcel.writeFloat(arrowIconSize)
        // writeParcelable records a null marker for an unset icon, and readParcelable returns null
        // for it, so null icons survive the round trip.
        parcel.writeParcelable(arrowIcon, flags)
        parcel.writeParcelable(startIcon, flags)
        parcel.writeParcelable(endIcon, flags)
        parcel.writeParcelable(waypointIcon, flags)
        parcel.writeParcelable(elevatorUpIcon, flags)
        parcel.writeParcelable(elevatorDownIcon, flags)
        parcel.writeParcelable(escalatorUpIcon, flags)
        parcel.writeParcelable(escalatorDownIcon, flags)
        parcel.writeParcelable(rampUpIcon, flags)
        parcel.writeParcelable(rampDownIcon, flags)
        parcel.writeParcelable(stairsUpIcon, flags)
        parcel.writeParcelable(stairsDownIcon, flags)
        parcel.writeParcelable(buildingGateIcon,flags)
        // Booleans are written as Int 1 or 0. The reader treats any non-zero value as true.
        parcel.writeInt(if (isAddStartDash) 1 else 0)
        parcel.writeInt(if (isAddEndDash) 1 else 0)
        parcel.writeInt(if (isAddWaypointIcon) 1 else 0)
        parcel.writeInt(if (isAddWaypointDash) 1 else 0)
        parcel.writeInt(if (hiddenTranslucentPaths) 1 else 0)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RoutePainterResource> {
        /**
         * The arguments are positional and must mirror writeToParcel exactly: four colour Ints,
         * five size Floats, thirteen Bitmaps, then five flag Ints. This class's own class loader
         * is passed so the Bitmap entries can be resolved when read back.
         */
        override fun createFromParcel(parcel: Parcel) = RoutePainterResource(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readParcelable(RoutePainterResource::class.java.classLoader),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        /**
         * Required by the Parcelable.Creator contract. Every entry of the new array starts out
         * null.
         */
        override fun newArray(size: Int) = arrayOfNulls<RoutePainterResource>(size)
    }
}
