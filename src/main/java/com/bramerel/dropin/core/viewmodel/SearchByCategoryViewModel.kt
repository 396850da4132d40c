/*
 * Loads the points of interest for one category inside either a building or a venue and publishes
 * them, with subcategory tabs, through a state flow. start must run first: it stores the category,
 * fetches the building or venue detail and the PH flag, sets the title, then launches the first
 * load. setCurrentTab cancels the running load and starts a new one for the chosen tab, taking the
 * venue path whenever a venue was loaded. Each load reads a total count, fetches every page in
 * parallel, orders by floor when the device location lies inside the area or alphabetically
 * otherwise, applies the configured include/exclude prefixes, and builds the tab list on its first
 * publish only.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Floor
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.getBuildingNameWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.isIn
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.sortByAlphabet
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SearchByCategoryViewModel(
    private val app: Application,
    private val buildingRepository: BuildingRepository,
    private val venueRepository: VenueRepository,
    internal val poiRepository: PoiRepository,
    private val categoryRepository: CategoryRepository,
    private val diConfig: DIConfig
) :
    BaseViewModel(app) {
    /**
     * Tab pairs of (display name, id), with the "all" pair (empty id) first; assigned by
     * handleCategories and then reused by later loads instead of being fetched again.
     */
    private lateinit var tabs: List<Pair<String, String>>
    /**
     * Pair of (name, id) passed to start; every load and both filters read it, so setCurrentTab
     * before start fails on this uninitialized lateinit.
     */
    private lateinit var category: Pair<String, String>
    private var buildingInfo: Building? = null
    private var venue: Venue? = null
    /**
     * Starts as the "all" pair, which is the exact value each load compares against to decide
     * whether to fetch the whole screen category.
     */
    private var currentTab: Pair<String, String> =
        app.getString(R.string.all) to ""
    private var currentTabIndex = 0
    /**
     * Keeps the analytics dispatch to at most one per view model; it is set only after
     * getCategoryInfo returned a non-null result.
     */
    private var isDataCollected = false
    /**
     * Latest load, kept so a tab switch can cancel it; the cancelled coroutine then exits at its
     * isActive check without publishing.
     */
    private var sortPoiBySubcategoryJob: Job? = null
    private val _state = MutableStateFlow(SearchByCategoryUIState())
    val state: StateFlow<SearchByCategoryUIState> = _state

    /**
     * The building path wins when buildingId is given; otherwise venueId must be non-null or
     * checkNotNull throws inside the coroutine. A failed PH check is treated as false.
     */
    fun start(
        buildingId: String?,
        venueId: String?,
        category: Pair<String, String>
    ) {
        viewModelScope.launch {
            this@SearchByCategoryViewModel.category = category
            if (buildingId != null) {
                // A failed fetch leaves buildingInfo null, so the later load throws at
                // checkNotNull and publishes an empty list with the error message.
                buildingInfo = buildingRepository.getBuildingDetailById(buildingId).getOrNull()
                val inRegion =
                    buildingRepository.checkBuildingRegionPHState(
                        buildingId,
                        getDateTime()
                    ).getOrElse { false }
                _state.update {
                    it.copy(
                        titleName = app.resources.getString(
                            R.string.category_at_building,
                            category.first,
                            buildingInfo?.getBuildingNameWithLocale()
                        ),
                        isPHToday = inRegion
                    )
                }
                // venue stays null on this path, which is what routes later tab changes back to
                // the building load.
                sortPoiBySubcategoryWithinBuilding(category)
            } else {
                // Whether this fetch succeeds decides the path of later reloads: a null venue
                // sends sortPoiBySubcategory to the building load.
                venue = venueRepository.getVenueDetail(checkNotNull(venueId)).getOrNull()
                val inRegion =
                    venueRepository.checkVenueRegionPHState(
                        venueId,
                        getDateTime()
                    ).getOrElse { false }
                _state.update {
                    it.copy(
                        titleName = category.first,
                        isPHToday = inRegion
                    )
                }
                sortPoiBySubcategoryWithinVenue(category)
            }
        }
    }

    /**
     * The whole pair is compared, so reselecting the same tab does no work; the index is published
     * before the reload finishes.
     */
    fun setCurrentTab(index: Int, tab: Pair<String, String>) {
        if (tab == currentTab) return
        currentTab = tab
        currentTabIndex = index
        _state.update {
            it.copy(currentTabIndex = currentTabIndex)
        }
        sortPoiBySubcategory()
    }

    /**
     * Cancelling first means only the newest load can publish; a later load still sees the new
     * currentTab because it is read at launch time.
     */
    private fun sortPoiBySubcategory() {
        sortPoiBySubcategoryJob?.cancel()
        if (venue == null) {
            sortPoiBySubcategoryWithinBuilding(category)
        } else {
            sortPoiBySubcategoryWithinVenue(category)
        }
    }

    /**
     * A null id returns an empty list without assigning tabs; a failed category fetch still yields
     * the single "all" tab via handleCategories.
     */
    private suspend fun getCategoriesInBuilding(
        category: String,
        buildingId: String?
    ): List<Pair<String, String>> {
        if (buildingId == null) return emptyList()
        val all = categoryRepository.getPoiCategoriesInBuilding(buildingId).getOrElse {
            emptyList()
        }
        return handleCategories(category, all)
    }

    private suspend fun getCategoriesInVenue(
        category: String,
        venue: Venue?
    ): List<Pair<String, String>> {
        if (venue == null) return emptyList()
        val all = categoryRepository.getPoiCategoriesInVenue(venue).getOrElse {
            emptyList()
        }
        return handleCategories(category, all)
    }

    /**
     * Keeps category ids starting with the given category ignoring case (for "food", both
     * "food.cafe" and "Food.bar" pass, "shop" does not), applies the config rules, drops ids with
     * no category info, sorts, maps to (localized name, id) and prepends "all". Also stores the
     * result in tabs.
     */
    private suspend fun handleCategories(
        category: String,
        all: Collection<Pair<String, String>>
    ): List<Pair<String, String>> {
        val catList =
            categoryFilter(all.filter { cate -> cate.first.startsWith(category, true) })
        val categories = catList.mapNotNull { category ->
            categoryRepository.getCategoryInfo(category.first)
        }
        val sortedCategories = categorySorter(categories)
        val mc = sortedCategories.map { Pair(it.getNameWithLocale(), it.id) }
        val mcList = mc.toMutableList()
        mcList.add(0, Pair(app.getString(R.string.all), ""))
        tabs = mcList
        return tabs
    }

    /**
     * First keeps only POIs whose venueId matches the loaded venue; on the building path venue is
     * null so nothing is dropped here. The config rule is looked up from the screen category, not
     * the current tab.
     */
    private suspend fun poiFilter(pois: List<Poi>): List<Poi> {
        val ret = pois.filter { poi ->
            venue == null || venue!!.id == poi.venueId
        }.filter { poi ->
            val realCategory =
                categoryRepository.getRealCategory(category.first, category.second)
            val include =
                diConfig.categoryListConfig.firstOrNull { it.category == realCategory }?.include
            val exclude =
                diConfig.categoryListConfig.firstOrNull { it.category == realCategory }?.exclude
            // Only exclude set: drop POIs whose defaultCategory starts with any prefix. Only
            // include set: keep those starting with any prefix. Both or neither set: keep
            // everything. With include ["a.b"], "a.b.c" stays and "a.c" goes.
            if (include == null && exclude != null) {
                exclude.none { exc ->
                    poi.defaultCategory.startsWith(exc)
                }
            } else if (include != null && exclude == null) {
                include.any { inc ->
                    poi.defaultCategory.startsWith(inc)
                }
            } else {
                true
            }
        }
        return ret
    }

    /**
     * Same include/exclude rule as poiFilter, applied to the category id of each pair instead of a
     * POI's defaultCategory.
     */
    private suspend fun categoryFilter(ret: List<Pair<String, String>>): List<Pair<String, String>> {
        return ret.filter { pair ->
            val realCategory =
                categoryRepository.getRealCategory(category.first, category.second)
            val include =
                diConfig.categoryListConfig.firstOrNull { it.category == realCategory }?.include
            val exclude =
                diConfig.categoryListConfig.firstOrNull { it.category == realCategory }?.exclude
            if (include == null && exclude != null) {
                exclude.none { exc ->
                    pair.first.startsWith(exc)
                }
            } else if (include != null && exclude == null) {
                include.any { inc ->
                    pair.first.startsWith(inc)
                }
            } else {
                true
            }
        }
    }

    /**
     * Sorts by the category string in natural String order, so tabs follow that order rather than
     * their localized display names.
     */
    private fun categorySorter(
        categories: List<CategoryTreeResult>
    ): List<CategoryTreeResult> {
        val sorted = categories.sortedBy { it.category }
        return sorted
    }

    /**
     * Returns POIs on currentFloorId first, then the other floors in ascending ordinal, keeping
     * the order within each floor. With floors F1=0, F2=1, F3=2 and current F2, the result is F2,
     * F1, F3. POIs on floor ids absent from floors are left out.
     */
    private fun sortByDistanceWithinBuilding(
        poisByFloor: Map<String, List<Poi>>,
        currentFloorId: String,
        floors: List<Floor>
    ): List<Poi> {
        val restPoisByFloor = poisByFloor.toMutableMap()
        // Removing the current floor keeps the loop below from appending its POIs a second time.
        val startFloorPoi = restPoisByFloor.remove(currentFloorId) ?: emptyList()
        val sortedFloors = floors.sortedBy { it.ordinal }
        val otherFloorsPoi = mutableListOf<Poi>()
        sortedFloors.forEach { floor ->
            otherFloorsPoi.addAll(restPoisByFloor[floor.id] ?: emptyList())
        }
        return startFloorPoi + otherFloorsPoi
    }

    private fun sortPoiBySubcategoryWithinBuilding(category: Pair<String, String>) {
        sendLoading()
        // Read before launch, so the tab in effect when this load was requested decides the
        // category fetched.
        val isLoadAll =
            currentTab == (app.getString(R.string.all) to "")
        val poiOrder = diConfig.poiOrder
        sortPoiBySubcategoryJob = viewModelScope.launch {
            val realCategory =
                categoryRepository.getRealCategory(category.first, category.second)
            val currentRealCategory =
                categoryRepository.getRealCategory(currentTab.first, currentTab.second)
            // Uses empty strings when building info is missing, so the dispatch still happens.
            if (!isDataCollected) {
                categoryRepository.getCategoryInfo(realCategory)?.let { category ->
                    eventDispatcher.dispatchSearchByCategoryDataCollection(
                        buildingInfo?.venueId ?: "",
                        buildingInfo?.buildingId ?: "",
                        category.category
                    )
                    isDataCollected = true
                }
            }
            // 3s timeout of location service
            val point: RoutePlanningPoint? = withTimeoutOrNull(3000L) {
                currentLocationWithinBuilding(poiOrder, this@SearchByCategoryViewModel)
            }
            val pois = try {
                val building = checkNotNull(buildingInfo)
                // Distance ordering needs a located floor and a point inside the building's
                // bounding box; otherwise the list is sorted alphabetically.
                val needDistance = point != null && point.floorId != null &&
                        point.isIn(building.bbox)
                "sortPoiBySubcategoryWithinBuilding needDistance:$needDistance".logD(
                    "SearchByCategoryViewModel"
                )
                // The "all" tab fetches the screen's category; any other tab fetches only its own
                // subcategory.
                val category = if (isLoadAll) realCategory else currentRealCategory
                val buildingId = building.buildingId
                val size = 100
                // A request with page size 1 is made only to read the total count.
                val (_, totalCount) = poiRepository.getRichPoiInBuildingWithTotalCount(
                    category,
                    null,
                    buildingId, 1,
                    1
                )
                // With size 100, total 250 gives 3 pages, total 200 also gives 3 (the last one
                // empty) and total 0 gives 1.
                val maxPage = Math.floorDiv(totalCount, size) + 1
                "sortPoiBySubcategoryWithinBuilding total:$totalCount maxPage:$maxPage".logD(
                    "SearchByCategoryViewModel"
                )
                // Every page is requested at once as a child of this job, so cancelling the job
                // cancels them too; both branches issue the same request.
                val jobs = (1..maxPage).map { page ->
                    if (needDistance) {
                        async {
                            poiRepository.getRichPoiInBuildingWithTotalCount(
                                category,
                                null,
                                buildingId,
                                size,
                                page
                            ).first
                        }
                    } else {
                        async {
                            poiRepository.getRichPoiInBuildingWithTotalCount(
                                category,
                                null,
                                buildingId,
                                size,
                                page
                            ).first
                        }
                    }
                }
                val pois = mutableListOf<Poi>()
                // Awaiting in list order keeps page order however the requests finish; one failing
                // page makes the whole load fail into the catch.
                jobs.forEach { job ->
                    pois.addAll(job.await())
                }
                val finalPois = if (needDistance) {
                    // Grouping by floor keeps each floor's POIs in fetch order.
                    val poisByFloor = mutableMapOf<String, MutableList<Poi>>()
                    for (poi in pois) {
                        if (poisByFloor.containsKey(poi.floorId)) {
                            poisByFloor[poi.floorId]!!.add(poi)
                        } else {
                            poisByFloor[poi.floorId] = mutableListOf(poi)
                        }
                    }
                    // needDistance being true implies point and its floorId are non-null here.
                    sortByDistanceWithinBuilding(
                        poisByFloor,
                        point!!.floorId!!,
                        building.floors
                    )
                } else {
                    // sort by alphabet
                    pois.sortByAlphabet()
                }
                // Filtering after ordering keeps the chosen order in the published list.
                poiFilter(finalPois)
            } catch (e: Exception) {
                // Cancellation is rethrown so a superseded load stops instead of publishing an
                // empty list.
                if (e is CancellationException) throw e
                e.logE("SearchByCategoryViewModel", e)
                // The error message is reported and the empty list below is still published with
                // the tabs.
                sendNotLoading(e.message)
                emptyList()
            }

            // A load cancelled after its fetches finished publishes nothing.
            if (!isActive) return@launch
            // Tabs are built only on the first publish, from the screen's real category;
            // selectInfo is the first POI's floor and currentFloorId is null without a location.
            _state.update {
                sendNotLoading()
                it.copy(
                    tabs = if (!this@SearchByCategoryViewModel::tabs.isInitialized) {
                        getCategoriesInBuilding(realCategory, buildingInfo?.buildingId)
                    } else {
                        tabs
                    },
                    currentTabIndex = currentTabIndex,
                    poiList = pois,
                    selectInfo = pois.getOrNull(0)?.floorId,
                    currentFloorId = point?.floorId
                )
            }
        }
    }

    /**
     * Mirrors the building load but locates within the venue, fetches by venue id and dispatches
     * analytics with an empty building id.
     */
    private fun sortPoiBySubcategoryWithinVenue(category: Pair<String, String>) {
        sendLoading()
        val isLoadAll =
            currentTab == (app.getString(R.string.all) to "")
        val poiOrder = diConfig.poiOrder
        sortPoiBySubcategoryJob = viewModelScope.launch {
            val realCategory =
                categoryRepository.getRealCategory(category.first, category.second)
            val currentRealCategory =
                categoryRepository.getRealCategory(currentTab.first, currentTab.second)
            if (!isDataCollected) {
                categoryRepository.getCategoryInfo(realCategory)?.let { category ->
                    eventDispatcher.dispatchSearchByCategoryDataCollection(
                        venue?.id ?: "",
                        "",
                        category.category
                    )
                    isDataCollected = true
                }
            }
            // 3s timeout of location service
            val point: RoutePlanningPoint? = withTimeoutOrNull(3000L) {
                currentLocationWithinVenue(poiOrder, this@SearchByCategoryViewModel)
            }
            val pois = try {
                // A null venue throws here and ends in the catch with an empty list.
                val currentVenue = checkNotNull(venue)
                val needDistance = point != null && point.floorId != null &&
                        point.isIn(currentVenue.bbox)
                "sortPoiBySubcategoryWithinVenue needDistance:$needDistance".logD(
                    "SearchByCategoryViewModel"
                )
                val category = if (isLoadAll) realCategory else currentRealCategory
                val venueId = currentVenue.id
                val size = 100
                val (_, totalCount) = poiRepository.getRichPoiInVenueWithTotalCount(
                    category,
                    null,
                    venueId,
                    1,
                    1
                )
                val maxPage = Math.floorDiv(totalCount, size) + 1
                "sortPoiBySubcategoryWithinVenue total:$totalCount maxPage:$maxPage".logD(
                    "SearchByCategoryViewModel"
                )
                val jobs = (1..maxPage).map { page ->
                    if (needDistance) {
                        async {
                            poiRepository.getRichPoiInVenueWithTotalCount(
                                category,
                                null,
                                venueId,
                                size,
                                page
                            ).first
                        }
                    } else {
                        async {
                            poiRepository.getRichPoiInVenueWithTotalCount(
                                category,
                                null,
                                venueId,
                                size,
                                page
                            ).first
                        }
                    }
                }
                val pois = mutableListOf<Poi>()
                jobs.forEach { job ->
                    pois.addAll(job.await())
                }
                val finalPois = if (needDistance) {
                    // The start building is the venue building matching the point's buildingId; if
                    // none matches, the NullPointerException from !! is caught below and the load
                    // publishes an empty list.
                    val startBuilding = currentVenue.buildings.firstOrNull {
                        it.id == point!!.buildingId
                    }!!
                    // Only POIs in the building the user stands in are ordered by floor.
                    val poisInStartBuilding = pois.filter { poi ->
                        poi.buildingId == startBuilding.id
                    }
                    val poisByFloor = mutableMapOf<String, MutableList<Poi>>()
                    for (poi in poisInStartBuilding) {
                        if (poisByFloor.containsKey(poi.floorId)) {
                            poisByFloor[poi.floorId]!!.add(poi)
                        } else {
                            poisByFloor[poi.floorId] = mutableListOf(poi)
                        }
                    }
                    val sortByDistanceWithinBuilding = sortByDistanceWithinBuilding(
                        poisByFloor,
                        point!!.floorId!!,
                        startBuilding.floors
                    )
                    // minus removes every POI equal to one already placed, so the rest holds POIs
                    // of other buildings plus start-building POIs on floors missing from its floor
                    // list, in fetch order.
                    val restPois = pois - sortByDistanceWithinBuilding
                    sortByDistanceWithinBuilding + restPois
                } else {
                    // sort by alphabet
                    pois.sortByAlphabet()
                }
                poiFilter(finalPois)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.logE("SearchByCategoryViewModel", e)
                sendNotLoading(e.message)
                emptyList()
            }
            // Same publish rules as the building load, with tabs built from the venue's categories
            // on first publish.
            if (!isActive) return@launch
            _state.update {
                sendNotLoading()
                it.copy(
                    tabs = if (!this@SearchByCategoryViewModel::tabs.isInitialized) {
                        getCategoriesInVenue(realCategory, venue)
                    } else {
                        tabs
                    },
                    currentTabIndex = currentTabIndex,
                    poiList = pois,
                    selectInfo = pois.getOrNull(0)?.floorId,
                    currentFloorId = point?.floorId
                )
            }
        }
    }
}
