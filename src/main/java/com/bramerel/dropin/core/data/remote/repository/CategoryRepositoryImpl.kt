/*
 * Resolves POI category names and ids and finds which categories exist in a building, on each of
 * its floors, or across a venue. The category tree is fetched from the remote delegate on first
 * lookup, then flattened into maps keyed by dotted path such as "parent.child". Site queries wrap
 * the map SDK's PoiSearch callbacks in suspending coroutines and keep successful results in small
 * LRU caches keyed by building or venue id. The getNeedToShow methods narrow those results to the
 * categories listed in DIConfig, adding icon URLs and a localized name and id for each.
 */
package com.bramerel.dropin.core.data.remote.repository

import android.util.LruCache
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.remote.api.CategoryRemoteDelegate
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.context.GlobalContext

/**
 * Holds the loaded tree and the caches as instance state, so lookups reuse whatever earlier calls
 * have fetched.
 */
class CategoryRepositoryImpl(
    private val categoryRemoteDelegate: CategoryRemoteDelegate,
    private val diConfig: DIConfig,
): CategoryRepository {

    /**
     * Stays null until the first successful fetch; checkCategoryData uses null to mean the tree
     * has not been loaded.
     */
    private var categoryTree: List<CategoryTreeResult>? = null
    /**
     * Maps a full dotted path, for example "facility.restroom", to its tree node.
     */
    private val categoryMap = mutableMapOf<String, CategoryTreeResult>()
    /**
     * Reverse of categoryMap: maps each node back to its full dotted path.
     */
    private val realCategoryNameMap = mutableMapOf<CategoryTreeResult , String>()

    /**
     * Up to 10 buildings, each holding the set of (category, categoryId) pairs found there; only
     * successful searches are stored.
     */
    internal val buildingCategoryCache = LruCache<String, Set<Pair<String, String>>>(10)
    /**
     * Per-floor category lists for up to 10 buildings, keyed by building id alone.
     */
    internal val buildingCategoryByFloorsCache = LruCache<String, List<Pair<FloorInfo, List<String>>>>(10)
    /**
     * Holds only 2 venues, shared by both getPoiCategoriesInVenue overloads, which key it by venue
     * id.
     */
    internal val venueCategoryCache = LruCache<String, Set<Pair<String, String>>>(2)

    /**
     * Every tree lookup passes through here first. If getCategories throws, categoryTree stays
     * null and the next call fetches again.
     */
    private suspend fun checkCategoryData() {
        if (categoryTree == null) fetchCategoryTree()
    }

    private suspend fun fetchCategoryTree() {
        categoryTree = categoryRemoteDelegate.getCategories().result
        // The roots are mapped with no parent, so each becomes a top-level path.
        categoryTree!!.forEach { result ->
            recursiveMapping(result)
        }
    }

    /**
     * Appends to the caller's list in DIConfig order, not in the order of the search results, and
     * adds each configured category at most once.
     */
    private suspend fun filterCategories(
        all: Iterable<Pair<String, String>>,
        categories: MutableList<Pair<IconUrls, Pair<String, String>>>,
        config: DIConfig
    ) {
        // Keeps the configured categories found in all, with their icon urls and display names
        config.categoryListConfig.forEach { categoryConfig ->
            val displayCategory = categoryConfig.category
            // This is a substring match on the category string, so a configured "facility" also
            // matches "facility.restroom" from the search.
            if (all.any {
                    it.first.contains(displayCategory)
                }
            ) {
                // Insert category's icon url
                val iconUrls = getIconUrls(displayCategory, config.materialPath)

                // Insert category's display name
                categories.add(Pair(iconUrls, getCategoryDisplayName(displayCategory)))
            }
        }
    }

    /**
     * Walks the tree depth first and registers every node under its full path in both maps.
     */
    private fun recursiveMapping(
        node: CategoryTreeResult,
        superCategory: String? = null,
    ) {
        // A root keeps its own name, and a child is prefixed with its parent's path: child
        // "restroom" under "facility" becomes "facility.restroom".
        val target: String = if (superCategory == null) {
            node.category
        } else {
            "$superCategory.${node.category}"
        }

        categoryMap[target] = node
        realCategoryNameMap[node] = target

        // The child is passed this node's full path, so each level of nesting adds one more
        // dot-separated segment.
        node.child.forEach {
            recursiveMapping(it, target)
        }
    }

    /**
     * Returns the localized category name and the category id.
     */
    override suspend fun getCategoryDisplayName(realName: String): Pair<String, String> {
        checkCategoryData()
        val node = categoryMap[realName]
        // A path missing from the tree still gives a pair: "unknown" as the name and an empty id.
        return Pair(node?.getNameWithLocale() ?: "unknown", node?.id ?: "")
    }

    override suspend fun getCategoryInfo(realName: String): CategoryTreeResult? {
        checkCategoryData()
        return categoryMap[realName]
    }

    /**
     * Builds the display name shown on the POI screen.
     * @param category is the poi.category format
     */
    override suspend fun getDisplayNameForPoiScreen(category: String): String {
        // Without "." it is a single category
        if (!category.contains(".")) {
            val displayName = getCategoryDisplayName(category).first
            return displayName
        }

        // Both builders start empty. categoryPath grows one segment at a time, and
        // displayNameBuilder collects names with the newest one put in front.
        val categoryPath = StringBuffer()
        val displayNameBuilder = StringBuffer()

        // At most the first two segments are used. For "facility.restroom.x" the loop sees
        // "facility", then "restroom".
        for (segment in category.split(".").take(2)) {
            // An "unspecified" segment ends the walk, so only the names resolved before it are
            // shown.
            if (segment == "unspecified") break
            categoryPath.append(segment)
            categoryPath.append(".")

            // The separator and then the name are each put at the front. After two steps the text
            // reads "Restroom · Facility · ", so the deeper name comes first.
            displayNameBuilder.insert(0, " · ")
            val displayName = getCategoryDisplayName(categoryPath.toString().dropLast(1)).first
            displayNameBuilder.insert(0, displayName)
        }

        // Removes the trailing " · ". If the first segment was "unspecified", the builder is empty
        // and the result is "".
        return displayNameBuilder.toString().dropLast(3)
    }

    /**
     * Filter POI categories in building according to DIConfig
     */
    override suspend fun getNeedToShowCategoryInBuilding(
        buildingId: String,
    ): List<Pair<IconUrls, Pair<String, String>>> {
        val filterCategories =
            mutableListOf<Pair<IconUrls, Pair<String, String>>>()

        // A failed search becomes an empty list, so the caller gets no categories rather than an
        // error.
        val poiCategoriesIncludeInBuilding =
            getPoiCategoriesInBuilding(buildingId).getOrDefault(listOf())
        filterCategories(poiCategoriesIncludeInBuilding, filterCategories, diConfig)
        return filterCategories
    }

    override suspend fun getNeedToShowCategoryInVenue(
        venue: Venue,
    ): List<Pair<IconUrls, Pair<String, String>>> {
        val filterCategories =
            mutableListOf<Pair<IconUrls, Pair<String, String>>>()

        // Same as the building version: a failed lookup becomes an empty list.
        val poiCategoriesIncludeInVenue = getPoiCategoriesInVenue(venue).getOrDefault(listOf())

        filterCategories(poiCategoriesIncludeInVenue, filterCategories, diConfig)
        return filterCategories
    }

    /**
     * Get all POI categories in building
     */
    override suspend fun getPoiCategoriesInBuilding(buildingId: String): Result<Set<Pair<String, String>>> {
        // Check cache first
        val cachedResult = buildingCategoryCache.get(buildingId)
        if (cachedResult != null) {
            return Result.success(cachedResult)
        }
        // The listener is set on the PoiSearch instance before the search starts, and it resumes
        // the coroutine once, from its callback.
        return suspendCoroutine { continuation ->
            val search = GlobalContext.get().get<PoiSearch>()
            search.setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListenerAdapter() {

                override fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?) {
                    if (poiCategoryResult != null) {
                        // A non-zero status is a failure carrying the SDK error name. Failures are
                        // not cached, so a later call searches again.
                        if (poiCategoryResult.status != 0) {
                            continuation.resume(
                                Result.failure(
                                    Exception(
                                        poiCategoryResult.error.name
                                    )
                                )
                            )
                        } else {
                            // Converting to a set removes duplicate (category, categoryId) pairs
                            // before they are cached.
                            val categories = poiCategoryResult.poiCategoryInfos.map {
                                it.category to it.categoryId
                            }.toSet()
                            buildingCategoryCache.put(buildingId, categories)
                            continuation.resume(Result.success(categories))
                        }
                    } else {
                        // A null result also resumes as a failure, so the caller is not left
                        // suspended.
                        continuation.resume(Result.failure(Exception("Search Failed!")))
                    }
                }
            })
            // A single building-wide search; the result comes back asynchronously through the
            // listener set above.
            search.searchPoiCategoryInSite(PoiCategorySearchOption().buildingId(buildingId))
        }
    }

    override suspend fun getPoiCategoriesInBuildingByFloor(
        buildingId: String, floors: List<FloorInfo>,
    ): Result<List<Pair<FloorInfo, List<String>>>> {
        // Check cache first
        val cachedResult = buildingCategoryByFloorsCache.get(buildingId)
        // The cache key ignores the floors argument, so a cached building returns its stored list
        // whatever floors are passed.
        if (cachedResult != null) {
            return Result.success(cachedResult)
        }
        // This returns before suspending, because with no floors no callback would ever resume the
        // coroutine. Nothing is cached.
        if (floors.isEmpty()) return Result.success(emptyList())
        return suspendCancellableCoroutine { continuation ->
            val search = GlobalContext.get().get<PoiSearch>()
            val resultMap = mutableMapOf<FloorInfo, List<String>>()

            // Each floor gets its own search and its own listener. Each listener writes to its own
            // floor's entry in the shared resultMap.
            floors.forEach {
                search.searchPoiCategoryInSite(
                    PoiCategorySearchOption()
                        .floorId(it.id)
                        .buildingId(buildingId),
                    object : PoiSearch.PoiCategoriesResponseListener {
                        override fun onPoiCategoriesResult(result: PoiCategoryResult) {
                            // Callbacks that arrive after cancellation are ignored, so nothing is
                            // stored and nothing is resumed.
                            if (continuation.isCancelled) return
                            if (result.status != 0) {
                                resultMap[it] = listOf()
                            }
                            val status = result.status
                            // A floor whose search failed still gets an entry (an empty list), so
                            // it counts toward completion.
                            resultMap[it] = if (status != 0) {
                                emptyList()
                            } else {
                                result.poiCategoryInfos.map { it.category }
                            }
                            // Store
                            if (resultMap.size == floors.size) {
                                // Once every floor has answered, the pairs are sorted by
                                // descending FloorInfo ordinal. For ordinals 0, 1 and 2 the order
                                // is 2, 1, 0.
                                val sortResult =
                                    resultMap.toList().sortedByDescending { it.first.ordinal }
                                buildingCategoryByFloorsCache.put(buildingId, sortResult)
                                continuation.resume(Result.success(sortResult))
                            }
                        }
                    }
                )
            }
        }
    }

    override suspend fun getPoiCategoriesInVenue(venue: VenueInfo): Result<Set<Pair<String, String>>> {
        // Check cache first
        val cachedResult = venueCategoryCache.get(venue.id)
        if (cachedResult != null) {
            return Result.success(cachedResult)
        }
        // With no buildings, no callback would ever resume the coroutine, so return straight away.
        if (venue.buildings.isEmpty()) return Result.success(emptySet())
        return suspendCoroutine { continuation ->
            val search = GlobalContext.get().get<PoiSearch>()
            // count and allResult are reached only through the single listener, which collects the
            // result of every building's search.
            var count = 0
            val allResult = mutableListOf<Pair<String, String>>()
            search.setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListenerAdapter() {

                override fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?) {
                    // A null or failed result adds nothing. The venue call still succeeds,
                    // carrying whatever the other buildings returned.
                    val showResult =
                        if (poiCategoryResult == null || poiCategoryResult.status != 0) {
                            listOf()
                        } else {
                            poiCategoryResult.poiCategoryInfos.map { it.category to it.categoryId }
                        }
                    allResult.addAll(showResult)

                    // Completion is counted by callbacks, not by buildings. Once the callback
                    // count reaches the number of buildings, the merged results are returned.
                    count++
                    if (count == venue.buildings.size) {
                        // aggregating all result together
                        val categories = allResult.toSet()
                        // The set merges categories that appear in several buildings, so each pair
                        // is stored only once.
                        venueCategoryCache.put(venue.id, categories)
                        continuation.resume(Result.success(categories))
                    }
                }
            })
            // All searches are started one after another and share the listener set above.
            // Buildings are identified by buildingId here.
            for (building in venue.buildings) {
                search.searchPoiCategoryInSite(
                    PoiCategorySearchOption().buildingId(building.buildingId)
                )
            }
        }
    }


    /**
     * Reverses getCategoryDisplayName: from a localized name and an id, it finds the node's full
     * dotted path.
     */
    override suspend fun getRealCategory(displayName: String, id: String): String {
        checkCategoryData()
        var realCategory = ""
        // Scans every node. A node must match both the id and the localized name, and if several
        // nodes match, the last one in iteration order is kept.
        realCategoryNameMap.forEach { (key, value) ->
            if (key.id == id && key.getNameWithLocale() == displayName) {
                realCategory = value
            }
        }
        // Returns an empty string when no node matches.
        return realCategory
    }

    override fun getRecommendCategories(): List<String> {
        // The two built-in categories are used only when DIConfig gives no list.
        return diConfig.recommendCategories ?: listOf("restaurants", "shopping")
    }

    /**
     * Same flow as the VenueInfo overload, but it reads building.id instead of buildingId. Both
     * overloads share venueCategoryCache.
     */
    override suspend fun getPoiCategoriesInVenue(venue: Venue): Result<Set<Pair<String, String>>> {
        // Check cache first
        val cachedResult = venueCategoryCache.get(venue.id)
        if (cachedResult != null) {
            return Result.success(cachedResult)
        }
        // With no buildings, no callback would ever resume the coroutine, so return straight away.
        if (venue.buildings.isEmpty()) return Result.success(emptySet())
        return suspendCoroutine { continuation ->
            val search = GlobalContext.get().get<PoiSearch>()
            var count = 0
            val allResult = mutableListOf<Pair<String, String>>()
            search.setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListenerAdapter() {

                override fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?) {
                    val showResult =
                        if (poiCategoryResult == null || poiCategoryResult.status != 0) {
                            listOf()
                        } else {
                            poiCategoryResult.poiCategoryInfos.map { it.category to it.categoryId }
                        }
                    allResult.addAll(showResult)

                    count++
                    if (count == venue.buildings.size) {
                        // aggregating all result together
                        val categories = allResult.toSet()
                        venueCategoryCache.put(venue.id, categories)
                        continuation.resume(Result.success(categories))
                    }
                }
            })
            for (building in venue.buildings) {
                search.searchPoiCategoryInSite(
                    PoiCategorySearchOption().buildingId(building.id)
                )
            }
        }
    }

    /**
     * Get the categories list that need to display floor selector
     */
    override fun getFloorSelectorCategories(): List<String> {
        val floorSelectorCateList = diConfig.floorSelectorCategories
        // When DIConfig sets no list, this fixed set of facility paths decides which categories
        // show a floor selector.
        return floorSelectorCateList ?: listOf("facility.toilet_facility",
            "facility.restroom",
            "facility.mothersroom",
            "facility.baby_changing",
            "facility.wheelchair_assist",
            "facility.defibrillator",
            "facility.fire_extinguisher",
            "facility.parking")
    }
}
