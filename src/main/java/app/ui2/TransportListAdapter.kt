/*
 * Binds one of nine kinds of RecyclerView row: promotion banners, cycling route steps, news items,
 * way-finder categories, two kinds of route entries each in two holder styles, and locations.
 * Which kind is fixed for the adapter's lifetime by the public constructor used. Each constructor
 * forwards a mode number from 0 to 8 to the private primary constructor. That mode, not the
 * per-row view type, selects both the layout built in onCreateViewHolder and the branch run in
 * onBindViewHolder, so the elements of data and the listener must have the types that mode casts
 * to. Each binding branch attaches a new click object carrying the listener and the row's item,
 * fills text and images, and applies shared styling helpers.
 */
package app.ui2

/**
 * viewType is the mode fixed at construction. clickListener is stored as Any and cast back in each
 * binding branch to the callback type its constructor accepted, so mode and listener type agree
 * whenever the adapter is built through the public constructors.
 */
class TransportListAdapter private constructor(
    val viewType: Int,
    val context: com.galbefen.MainActivity,
    val data: ArrayList<Any>,
    val clickListener: Any
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * Mode 0: promotion banners; data must hold PromotionData.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.home.PromotionCallback) : this(0, context, data, clickListener)
    /**
     * Mode 1: cycling route steps; data must hold RouteStep.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.routesearch.RouteResultCallback) : this(1, context, data, clickListener) {
        HashMap<Any, Any>()
    }
    /**
     * Mode 2: news rows; data must hold NewsItem.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: webcast.ResponseHandler) : this(2, context, data, clickListener)
    /**
     * Mode 3: way-finder categories; data must hold CategoryItem.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.wayfinder.WayFinderHandler) : this(3, context, data, clickListener)
    /**
     * Mode 4: only the type of ss matters, picking this overload over the mode 2 one with the same
     * listener type; its value is never read. data must hold RouteStopInfo, shown in
     * RouteItemViewHolder.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: webcast.ResponseHandler, ss: Byte) : this(4, context, data, clickListener)
    /**
     * Mode 6: the Char type of ss selects this overload; data must hold MtrRoute, shown in
     * RouteItemViewHolder.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: webcast.ResponseHandler, ss: Char) : this(6, context, data, clickListener)
    /**
     * Mode 5: data must hold RouteStopInfo, shown in RouteLabelViewHolder.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.ui2.MultiCallback) : this(5, context, data, clickListener)
    /**
     * Mode 7: the Byte type of ss separates this from the mode 5 overload; data must hold
     * MtrRoute, shown in RouteLabelViewHolder.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.ui2.MultiCallback, ss: Byte) : this(7, context, data, clickListener)
    /**
     * Mode 8: data must hold LocationItem; this mode is handled by the else branches of both
     * switches.
     */
    constructor(context: com.galbefen.MainActivity, data: ArrayList<Any>, clickListener: app.pti.PtiLocationHandler) : this(8, context, data, clickListener)

    /**
     * Every branch, including else, returns data.size, so the count is the list length whatever
     * the mode. An empty list shows no rows, and onBindViewHolder is then never called.
     */
    override fun getItemCount(): Int = when (viewType) {
        0 -> {
            data.size
        }
        1 -> {
            data.size
        }
        2 -> {
            data.size
        }
        3 -> {
            data.size
        }
        4 -> {
            data.size
        }
        5 -> {
            data.size
        }
        6 -> {
            data.size
        }
        7 -> {
            data.size
        }
        8 -> {
            data.size
        }
        else -> {
            data.size
        }
    }

    /**
     * Fills a reused holder for data[position]. Both the holder class and the item class are cast
     * according to the adapter-wide mode, so they must match what onCreateViewHolder built for the
     * same mode, or a ClassCastException is thrown. Because holders are recycled between rows, a
     * branch that shows or hides a view sets that view's state on every bind rather than relying
     * on the layout's defaults.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val advertisingHolder = holder as app.ui2.HomeAdvertisingViewHolder
                val promotion = data[position] as app.promotion.PromotionData
                // The click object receives 2, the promotion callback and this row's
                // PromotionData. A fresh one is attached on each bind, so a recycled row never
                // keeps the previous item's click target.
                val c = app.ui2.ClickAction(2, clickListener as app.home.PromotionCallback, promotion)
                advertisingHolder.itemView.setOnClickListener(c)
                val fileName = (data[position] as app.promotion.PromotionData).imageFileName
                // The request URL is built from shared Main settings: the base Main.stagingUrlAlt,
                // the image file name, a fixed img type, and w, h and l values taken from
                // Main.counterU, Main.counterV and Main.languageCode.
                val url =
                    "${com.galbefen.Main.stagingUrlAlt}et/getImage.php?imagefile=${fileName}" + "&ty=img" + "&w=${com.galbefen.Main.counterU}" + "&h=${com.galbefen.Main.counterV}" + "&l=${com.galbefen.Main.languageCode}"
                // The cache lookup uses the private directory named advertisingImg and is keyed
                // only by file name, so two promotions with the same imageFileName share one
                // cached image.
                val path = context.getDir(
                    "advertisingImg",
                    android.content.Context.MODE_PRIVATE
                )
                // Creates the directory when it is absent, before a File inside it is resolved.
                if (!path.exists()) {
                    path.mkdirs()
                }
                val file = java.io.File(
                    path,
                    fileName
                )
                // A cached file is decoded into a bitmap on the thread running the bind, which is
                // the main thread for RecyclerView binding, directly from the file's bytes.
                if (file.exists()) {
                    app.util2.UiHelper.logDebug("[haa] [$position] bitmap exists")
                    ((holder as app.ui2.HomeAdvertisingViewHolder).advertisingImage).setImageBitmap(
                        android.graphics.BitmapFactory.decodeByteArray(
                            file.readBytes(),
                            0,
                            file.readBytes().size
                        )
                    )
                } else {
                    // When no cached file is present, a new thread is started with the URL, this
                    // adapter, the file name, the position and the holder. Each bind of a row
                    // whose file is still absent starts another such thread.
                    app.util2.UiHelper.logDebug("[haa] [$position] bitmap not exists")
                    // Downloads the image in the background
                    (Thread(app.ui2.BackgroundTask(url, this, fileName, position, holder as app.ui2.HomeAdvertisingViewHolder, 0))).start()
                }
                app.util2.UiHelper.logDebug(
                    "[haa] fileName: $fileName | path: $path | file: $file | ${file.exists()}"
                )
                ((holder as app.ui2.HomeAdvertisingViewHolder).advertisingImage).contentDescription =
                    "${(data[position] as app.promotion.PromotionData).description}, ${context.getString(
                        com.galbefen.R.string.talkback_button
                    )}"
                ((holder as app.ui2.HomeAdvertisingViewHolder).homeAdvertisingItemView).background =
                    context.getDrawable(
                        com.galbefen.R.drawable.shape_round_20
                    )
                // Runs after the rounded shape drawable has been assigned as the item view's
                // background, passing the fixed arguments 66, 0, 0, null and 96 as given.
                app.util2.UiHelper.setViewBackgroundWithDefaults(
                    (holder as app.ui2.HomeAdvertisingViewHolder).homeAdvertisingItemView,
                    66,
                    0,
                    0,
                    context,
                    null,
                    96
                )
                return
            }
            1 -> {
                // Route-step row: clicks go through TaggedClickListener, built from the holder's
                // own adapter reference (the adapter handed to it at creation), the route
                // callback, the step and 0.
                val cyclingHolder = holder as app.ui2.CyclingRouteViewHolder
                val step = data[position] as app.model2.RouteStep
                val c = app.ui2.TaggedClickListener(
                    cyclingHolder.adapter,
                    clickListener as app.routesearch.RouteResultCallback,
                    step,
                    0
                )
                ((holder as app.ui2.CyclingRouteViewHolder).itemView).setOnClickListener(c)
                // The inner layout colour and the menu are reset on every bind. The menu is hidden
                // (GONE) here and made visible again only for intermediate steps below, so a
                // recycled row from a middle step does not keep its menu on an end point.
                val backgroundColor =
                    app.util2.UiHelper.getColorResource(context, 3)
                ((holder as app.ui2.CyclingRouteViewHolder).itemLayout).setBackgroundColor(backgroundColor)
                ((holder as app.ui2.CyclingRouteViewHolder).menuView).visibility = 8
                // direction is true only for the origin and destination markers. These are
                // detected by comparing pointNo, a drawable resource id, with those two drawables.
                val direction =
                    (data[position] as app.model2.RouteStep).pointNo == com.galbefen.R.drawable.direction_ori_3x || (data[position] as app.model2.RouteStep).pointNo == com.galbefen.R.drawable.direction_dest_2x
                ((holder as app.ui2.CyclingRouteViewHolder).directionImage).apply {
                    // End markers keep their own untinted image and get no menu.
                    if (direction) {
                        setImageResource((data[position] as app.model2.RouteStep).pointNo)
                    } else {
                        // Other steps set the resource and then replace it with a tinted copy from
                        // the helper. They also make the menu VISIBLE and give it an app.ui2
                        // SwitchClickListener carrying this adapter, the position and 5. That is a
                        // different class from app.click.SwitchClickListener, which modes 5 to 7
                        // use.
                        setImageResource((data[position] as app.model2.RouteStep).pointNo)
                        setImageDrawable(
                            (app.util2.UiHelper.tintDrawableWithDefaults(
                                this@TransportListAdapter.context,
                                (data[position] as app.model2.RouteStep).pointNo,
                                77,
                                0,
                                0,
                                null,
                                120
                            ))
                        )
                        (holder as app.ui2.CyclingRouteViewHolder).menuView.visibility = 0
                        (holder as app.ui2.CyclingRouteViewHolder).menuView.setOnClickListener(
                            app.ui2.SwitchClickListener(
                                this@TransportListAdapter,
                                position,
                                5
                            )
                        )
                    }
                }
                // density converts dp to pixels for the warning icons below; at density 2.0 a 40
                // dp icon becomes 80 px square.
                val density = context.resources.displayMetrics.density
                ((holder as app.ui2.CyclingRouteViewHolder).distanceLabel).text =
                    (data[position] as app.model2.RouteStep).distance
                // The distance, location and warning labels share the same style call with 6; only
                // the size differs, with the location text using the large font.
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.ui2.CyclingRouteViewHolder).distanceLabel),
                    com.galbefen.R.dimen.font_size_normal,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                ((holder as app.ui2.CyclingRouteViewHolder).locationLabel).text =
                    (data[position] as app.model2.RouteStep).desc
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.ui2.CyclingRouteViewHolder).locationLabel),
                    com.galbefen.R.dimen.font_size_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                ((holder as app.ui2.CyclingRouteViewHolder).warningLabel).text =
                    (data[position] as app.model2.RouteStep).warningText
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.ui2.CyclingRouteViewHolder).warningLabel),
                    com.galbefen.R.dimen.font_size_normal,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                // An empty warningText hides the warning block (GONE). Any other text shows it
                // (VISIBLE) and restyles the label with 39 in place of 6.
                val noWarning = (data[position] as app.model2.RouteStep).warningText == ""
                ((holder as app.ui2.CyclingRouteViewHolder).warningView).apply {
                    if (noWarning) {
                        visibility = 8
                    } else {
                        visibility = 0
                        (holder as app.ui2.CyclingRouteViewHolder).warningLabel.text =
                            (data[position] as app.model2.RouteStep).warningText
                        app.util2.UiHelper.applyTextStyleDefaults(
                            ((holder as app.ui2.CyclingRouteViewHolder).warningLabel),
                            com.galbefen.R.dimen.font_size_normal,
                            39,
                            this@TransportListAdapter.context,
                            null,
                            null,
                            112
                        )
                    }
                }
                ((holder as app.ui2.CyclingRouteViewHolder).warningImageView).removeAllViews()
                // Icons are rebuilt from scratch after removeAllViews, because a recycled row
                // still holds the previous step's icons. One 40 dp square ImageView is added for
                // each entry in warningIcon, in its order.
                for (warningIconIndex in 0 until (data[position] as app.model2.RouteStep).warningIcon.length()) {
                    val warningIcon =
                        (data[position] as app.model2.RouteStep).warningIcon.getString(warningIconIndex)
                    val imageView = android.widget.ImageView(context).apply {
                        layoutParams =
                            android.widget.LinearLayout.LayoutParams(
                                (40 * density).toInt(),
                                (40 * density).toInt()
                            )
                        // Only the five known names select a drawable. Any other name still adds
                        // an ImageView with no image, which takes up its 40 dp slot.
                        when (warningIcon) {
                            "dismount" -> setImageResource(com.galbefen.R.drawable.cycle_dismount)
                            "steepUp" -> setImageResource(com.galbefen.R.drawable.cycle_steep_up)
                            "steepDown" -> setImageResource(com.galbefen.R.drawable.cycle_steep_down)
                            "slow" -> setImageResource(com.galbefen.R.drawable.cycle_slow)
                            "deviation" -> setImageResource(
                                com.galbefen.R.drawable.cycle_sharp_deviation
                            )
                        }
                    }
                    ((holder as app.ui2.CyclingRouteViewHolder).warningImageView).addView(
                        imageView
                    )
                }
                return
            }
            2 -> {
                // News row: the title goes in label1 and the date in label2. Both side images are
                // hidden on every bind, and the click carries 9 with the NewsItem.
                val generalHolder = holder as app.ui2.GeneralItemViewHolder
                val news = data[position] as app.model2.NewsItem
                val c = app.ui2.ClickAction(9, clickListener as webcast.ResponseHandler, news)
                generalHolder.itemView.setOnClickListener(c)
                val backgroundColor =
                    app.util2.UiHelper.getColorResource(context, 3)
                ((holder as app.ui2.GeneralItemViewHolder).generalItem).setBackgroundColor(backgroundColor)
                ((holder as app.ui2.GeneralItemViewHolder).leftImageView).visibility = 8
                ((holder as app.ui2.GeneralItemViewHolder).rightImageView).visibility = 8
                ((holder as app.ui2.GeneralItemViewHolder).label1).text =
                    (data[position] as app.model2.NewsItem).title
                ((holder as app.ui2.GeneralItemViewHolder).label2).text =
                    (data[position] as app.model2.NewsItem).date
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.ui2.GeneralItemViewHolder).label1),
                    com.galbefen.R.dimen.font_size_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                ((holder as app.ui2.GeneralItemViewHolder).label1).apply {
                    // Set after label1's size styling, so the bold weight is the last change made
                    // to its typeface.
                    setTypeface(null, android.graphics.Typeface.BOLD)
                }
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.ui2.GeneralItemViewHolder).label2),
                    com.galbefen.R.dimen.font_size_normal,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                return
            }
            3 -> {
                // Category row: only the name is shown, styled large. walkView and icon are hidden
                // on every bind, and the click carries 12 with the category.
                val categoryHolder = holder as app.viewholder.WayFinderCategoryViewHolder
                val category = data[position] as app.model.CategoryItem
                val c = app.ui2.ClickAction(12, clickListener as app.wayfinder.WayFinderHandler, category)
                categoryHolder.itemView.setOnClickListener(c)
                val backgroundColor =
                    app.util2.UiHelper.getColorResource(context, 3)
                ((holder as app.viewholder.WayFinderCategoryViewHolder).container).setBackgroundColor(
                    backgroundColor
                )
                (holder as app.viewholder.WayFinderCategoryViewHolder).destLabel.text =
                    (data[position] as app.model.CategoryItem).name
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.viewholder.WayFinderCategoryViewHolder).destLabel),
                    com.galbefen.R.dimen.font_size_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                (holder as app.viewholder.WayFinderCategoryViewHolder).walkView.visibility = 8
                (holder as app.viewholder.WayFinderCategoryViewHolder).icon.visibility = 8
                return
            }
            4 -> {
                // Route entry for RouteStopInfo: the click carries 29 with the ResponseHandler,
                // and the text is styled before being filled.
                val routeHolder = holder as app.click.RouteItemViewHolder
                val route = data[position] as app.click.RouteStopInfo
                val c = app.ui2.ClickAction(29, clickListener as webcast.ResponseHandler, route)
                routeHolder.itemView.setOnClickListener(c)
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.click.RouteItemViewHolder).routeItemText),
                    com.galbefen.R.dimen.font_size_little_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                // English text is the lrt_route_Name string, a space, then the name. The template
                // call then receives COMPANYCODE, the name, and that same string followed by "
                // @%".
                if (com.galbefen.Main.languageCode == "EN") {
                    app.util2.Helpers.setTextConcat(
                        context.getString(
                            com.galbefen.R.string.lrt_route_Name
                        ),
                        " ",
                        (data[position] as app.click.RouteStopInfo).name, ((holder as app.click.RouteItemViewHolder).routeItemText)
                    )
                    app.util2.UiHelper.applyCodeTemplate(
                        ((holder as app.click.RouteItemViewHolder).routeItemText),
                        "COMPANYCODE",
                        (data[position] as app.click.RouteStopInfo).name,
                        context.getString(
                            com.galbefen.R.string.lrt_route_Name
                        ) + " @%"
                    )
                } else {
                    (holder as app.click.RouteItemViewHolder).routeItemText.text =
                        "${context.getString(
                            com.galbefen.R.string.transport_LRT
                        )} ${(data[position] as app.click.RouteStopInfo).name}${context.getString(
                            com.galbefen.R.string.lrt_route_Name
                        )}"
                    // Other languages join the transport_LRT string, a space, the name, and the
                    // lrt_route_Name string directly after the name; a prefix P, name 505 and
                    // suffix S give "P 505S". The template passed is prefix, " @%" and suffix
                    // joined by Helpers.concat.
                    app.util2.UiHelper.applyCodeTemplate(
                        ((holder as app.click.RouteItemViewHolder).routeItemText),
                        "COMPANYCODE",
                        (data[position] as app.click.RouteStopInfo).name,
                        app.util2.Helpers.concat(
                            context.getString(
                                com.galbefen.R.string.transport_LRT
                            ),
                            " @%",
                            context.getString(
                                com.galbefen.R.string.lrt_route_Name
                            )
                        )
                    )
                }
                // The entry whose routeId is "ALL" replaces whatever text the language branch
                // produced with the all-routes string. It runs before the description below is
                // built, so that description reads the final text and replaces the one set here.
                if ((data[position] as app.click.RouteStopInfo).routeId == "ALL") {
                    (holder as app.click.RouteItemViewHolder).routeItemText.text =
                        context.getString(com.galbefen.R.string.pt_all_routes_2)
                    (holder as app.click.RouteItemViewHolder).routeItemText.contentDescription =
                        context.getString(com.galbefen.R.string.pt_all_routes_2)
                }
                ((holder as app.click.RouteItemViewHolder).routeItemText).apply {
                    // The description is the current text, a comma and space, then the talkback
                    // button string; a text of 505 gives "505, " followed by that string.
                    contentDescription = (
                        "${text}, " + this@TransportListAdapter.context.getString(
                            com.galbefen.R.string.talkback_button
                        )
                    )
                }
                // Background styling for the row layout with 3; mode 5 and later route and
                // location modes call the same helper.
                app.util2.UiHelper.setItemBackground(
                    (holder as app.click.RouteItemViewHolder).routeItemLayout,
                    3,
                    context
                )
                return
            }
            5 -> {
                // Label-style row for RouteStopInfo: the plain name with no language prefix and no
                // ALL handling. The click goes through app.click.SwitchClickListener with 0 and
                // the MultiCallback.
                val labelHolder = holder as app.click.RouteLabelViewHolder
                val route = data[position] as app.click.RouteStopInfo
                val c = app.click.SwitchClickListener(0, clickListener as app.ui2.MultiCallback, route)
                labelHolder.itemView.setOnClickListener(c)
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.click.RouteLabelViewHolder).routeItemText),
                    com.galbefen.R.dimen.font_size_little_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                (holder as app.click.RouteLabelViewHolder).routeItemText.text =
                    (data[position] as app.click.RouteStopInfo).name
                app.util2.UiHelper.setItemBackground(
                    (holder as app.click.RouteLabelViewHolder).routeItemLayout,
                    3,
                    context
                )
                ((holder as app.click.RouteLabelViewHolder).routeItemText).apply {
                    // Built after the text is assigned, so the description reads this row's name
                    // rather than the text left over from a recycled row.
                    contentDescription = (
                        "${text}, " + this@TransportListAdapter.context.getString(
                            com.galbefen.R.string.talkback_button
                        )
                    )
                }
                return
            }
            6 -> {
                // MtrRoute entry in RouteItemViewHolder: the click carries 12 with the
                // ResponseHandler. The name is shown, with the same ALL override placed before the
                // description is built.
                val routeHolder = holder as app.click.RouteItemViewHolder
                val route = data[position] as app.route.MtrRoute
                val c = app.click.SwitchClickListener(12, clickListener as webcast.ResponseHandler, route)
                routeHolder.itemView.setOnClickListener(c)
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.click.RouteItemViewHolder).routeItemText),
                    com.galbefen.R.dimen.font_size_little_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                (holder as app.click.RouteItemViewHolder).routeItemText.text =
                    (data[position] as app.route.MtrRoute).name
                if ((data[position] as app.route.MtrRoute).routeId == "ALL") {
                    (holder as app.click.RouteItemViewHolder).routeItemText.text =
                        context.getString(com.galbefen.R.string.pt_all_routes_2)
                }
                ((holder as app.click.RouteItemViewHolder).routeItemText).apply {
                    contentDescription = (
                        "${text}, " + this@TransportListAdapter.context.getString(
                            com.galbefen.R.string.talkback_button
                        )
                    )
                }
                app.util2.UiHelper.setItemBackground(
                    (holder as app.click.RouteItemViewHolder).routeItemLayout,
                    3,
                    context
                )
                return
            }
            7 -> {
                // MtrRoute in the label-style holder: the click carries 13 with the MultiCallback,
                // and there is no ALL handling.
                val routeHolder = holder as app.click.RouteLabelViewHolder
                val route = data[position] as app.route.MtrRoute
                val c = app.click.SwitchClickListener(13, clickListener as app.ui2.MultiCallback, route)
                routeHolder.itemView.setOnClickListener(c)
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as app.click.RouteLabelViewHolder).routeItemText),
                    com.galbefen.R.dimen.font_size_little_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                (holder as app.click.RouteLabelViewHolder).routeItemText.text =
                    (data[position] as app.route.MtrRoute).name
                app.util2.UiHelper.setItemBackground(
                    (holder as app.click.RouteLabelViewHolder).routeItemLayout,
                    3,
                    context
                )
                ((holder as app.click.RouteLabelViewHolder).routeItemText).apply {
                    contentDescription = (
                        "${text}, " + this@TransportListAdapter.context.getString(
                            com.galbefen.R.string.talkback_button
                        )
                    )
                }
                return
            }
            else -> {
                // Reached by mode 8 and by any mode value outside 0 to 7: LocationItem rows.
                // Clicks go through the app.routesearch ClickHandler given 3, the location handler
                // and the item.
                val locationHolder = holder as location.list.LocationViewHolder
                val location = data[position] as app.location.LocationItem
                val c = app.routesearch.ClickHandler(3, clickListener as app.pti.PtiLocationHandler, location)
                locationHolder.itemView.setOnClickListener(c)
                (holder as location.list.LocationViewHolder).locationItemName.text =
                    location.name
                app.util2.UiHelper.applyTextStyleDefaults(
                    ((holder as location.list.LocationViewHolder).locationItemName),
                    com.galbefen.R.dimen.font_size_little_large,
                    6,
                    context,
                    null,
                    null,
                    112
                )
                app.util2.UiHelper.setItemBackground(
                    (holder as location.list.LocationViewHolder).locationItem,
                    3,
                    context
                )
                return
            }
        }
    }

    /**
     * Chooses the layout from this.viewType, the adapter-wide mode, and not from the viewType
     * parameter, which shadows the property. Since getItemViewType is not overridden here, every
     * row of one adapter gets the same holder class.
     */
    override fun onCreateViewHolder(
        parent: android.view.ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                // Inflating against the parent with attachToRoot false lets layout params resolve
                // for the RecyclerView while leaving the attaching to RecyclerView itself.
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.home_advertising_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.ui2.HomeAdvertisingViewHolder(p1)
            }
            1 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.route_search_cycling_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                // Modes 1, 2 and the location mode also colour the whole inflated row once at
                // creation. This is separate from the inner layouts that are coloured on each
                // bind.
                p1.setBackgroundColor(
                    app.util2.UiHelper.getColorResource(
                        context,
                        3
                    )
                )
                // The cycling holder receives this adapter, which onBindViewHolder reads back as
                // cyclingHolder.adapter for its click listener.
                app.ui2.CyclingRouteViewHolder(this, p1)
            }
            2 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.general_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                p1.setBackgroundColor(
                    app.util2.UiHelper.getColorResource(
                        context,
                        3
                    )
                )
                app.ui2.GeneralItemViewHolder(p1)
            }
            3 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.way_finder_category_adapter).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.viewholder.WayFinderCategoryViewHolder(p1)
            }
            4 -> {
                // Modes 4 to 7 share the lrt_route_item layout. Modes 4 and 6 wrap it in
                // RouteItemViewHolder and modes 5 and 7 in RouteLabelViewHolder, matching the
                // casts in onBindViewHolder.
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.lrt_route_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.click.RouteItemViewHolder(p1)
            }
            5 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.lrt_route_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.click.RouteLabelViewHolder(p1)
            }
            6 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.lrt_route_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.click.RouteItemViewHolder(p1)
            }
            7 -> {
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.lrt_route_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                app.click.RouteLabelViewHolder(p1)
            }
            else -> {
                // Mode 8 and any unknown mode use the location layout, matching the else branch in
                // onBindViewHolder.
                val p1 =
                    (android.view.LayoutInflater.from(parent.context) to com.galbefen.R.layout.pti_location_item).let {
                        it.first.inflate(
                            it.second,
                            parent,
                            false
                        )
                    } as android.view.View
                p1.setBackgroundColor(
                    app.util2.UiHelper.getColorResource(
                        context,
                        3
                    )
                )
                location.list.LocationViewHolder(p1)
            }
        }
    }
}
