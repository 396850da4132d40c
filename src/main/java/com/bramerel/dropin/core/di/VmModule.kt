package com.bramerel.dropin.core.di

import android.app.Application
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.viewmodel.BuildingDetailViewModel
import com.bramerel.dropin.core.viewmodel.BuildingSelectorViewModel
import com.bramerel.dropin.core.viewmodel.EventDetailViewModel
import com.bramerel.dropin.core.viewmodel.EventListViewModel
import com.bramerel.dropin.core.viewmodel.FloorSelectorViewModel
import com.bramerel.dropin.core.viewmodel.PoiDetailViewModel
import com.bramerel.dropin.core.viewmodel.RoutePlannerViewModel
import com.bramerel.dropin.core.viewmodel.RouteStartViewModel
import com.bramerel.dropin.core.viewmodel.SearchByCategoryViewModel
import com.bramerel.dropin.core.viewmodel.SearchByInputViewModel
import com.bramerel.dropin.core.viewmodel.VenueDetailViewModel

// Each view model is registered as a factory definition in the root scope and indexed in the module.
// Mask 1 leaves the module's first (eager creation) option at its default.
val vmModule: cq.a_2 = iq.b_2.b(false, { module: cq.a_2 ->

    // VenueDetailViewModel
    val venueDetailFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            VenueDetailViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                VenueDetailViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    categoryRepository = scope.e(CategoryRepository::class, null, null) as CategoryRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // The definition built above is kept in one local, so this call and the next one receive the
    // same object. Building it again for either call would hand them two different instances.
    module.f(venueDetailFactory)
    // The lambda ignores its second argument, so anything supplied along with a request for
    // VenueDetailViewModel is dropped and all four inputs come from the scope. Each lookup passes
    // only the class, with both other arguments null. The cast throws if the scope returns another
    // type or null.
    dq.a_2.a(xp.e_2(module, venueDetailFactory), null)

    // BuildingDetailViewModel
    val buildingDetailFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            BuildingDetailViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                BuildingDetailViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    buildingRepository = scope.e(BuildingRepository::class, null, null) as BuildingRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    categoryRepository = scope.e(CategoryRepository::class, null, null) as CategoryRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // Same inputs as the venue detail model, except that BuildingRepository takes the place of
    // VenueRepository.
    module.f(buildingDetailFactory)
    dq.a_2.a(xp.e_2(module, buildingDetailFactory), null)

    // SearchByInputViewModel
    val searchByInputFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            SearchByInputViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                SearchByInputViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    buildingRepository = scope.e(BuildingRepository::class, null, null) as BuildingRepository,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    dbRepository = scope.e(DBRepository::class, null, null) as DBRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // This model and PoiDetailViewModel are the only ones here that take DBRepository, so the
    // scope must be able to supply it before either one is requested.
    module.f(searchByInputFactory)
    dq.a_2.a(xp.e_2(module, searchByInputFactory), null)

    // SearchByCategoryViewModel
    val searchByCategoryFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            SearchByCategoryViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                SearchByCategoryViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    buildingRepository = scope.e(BuildingRepository::class, null, null) as BuildingRepository,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    categoryRepository = scope.e(CategoryRepository::class, null, null) as CategoryRepository,
                    diConfig = scope.e(DIConfig::class, null, null) as DIConfig
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // Only this model takes DIConfig, so a missing DIConfig affects the creation of this model
    // alone among those defined in this module.
    module.f(searchByCategoryFactory)
    dq.a_2.a(xp.e_2(module, searchByCategoryFactory), null)

    // PoiDetailViewModel
    val poiDetailFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            PoiDetailViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                PoiDetailViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    buildingRepository = scope.e(BuildingRepository::class, null, null) as BuildingRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    dbRepository = scope.e(DBRepository::class, null, null) as DBRepository,
                    eventRepository = scope.e(EventRepository::class, null, null) as EventRepository,
                    categoryRepository = scope.e(CategoryRepository::class, null, null) as CategoryRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // With six inputs this is the widest definition here. Failing to resolve any one of them,
    // including EventRepository, stops its creation.
    module.f(poiDetailFactory)
    dq.a_2.a(xp.e_2(module, poiDetailFactory), null)

    // RoutePlannerViewModel
    val routePlannerFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            RoutePlannerViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                RoutePlannerViewModel(
                    application = scope.e(Application::class, null, null) as Application
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // Needs nothing but Application, so it can be created whenever the scope can supply that one
    // value.
    module.f(routePlannerFactory)
    dq.a_2.a(xp.e_2(module, routePlannerFactory), null)

    // FloorSelectorViewModel
    val floorSelectorFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            FloorSelectorViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                FloorSelectorViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    categoryRepository = scope.e(CategoryRepository::class, null, null) as CategoryRepository,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // Arguments are named, so they are looked up in the order written here rather than in the
    // constructor's parameter order. Reordering them changes only the lookup order.
    module.f(floorSelectorFactory)
    dq.a_2.a(xp.e_2(module, floorSelectorFactory), null)

    // BuildingSelectorViewModel
    val buildingSelectorFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            BuildingSelectorViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                BuildingSelectorViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    module.f(buildingSelectorFactory)
    dq.a_2.a(xp.e_2(module, buildingSelectorFactory), null)

    // RouteStartViewModel
    val routeStartFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            RouteStartViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                RouteStartViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    buildingRepository = scope.e(BuildingRepository::class, null, null) as BuildingRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    module.f(routeStartFactory)
    dq.a_2.a(xp.e_2(module, routeStartFactory), null)

    // EventListViewModel
    val eventListFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            EventListViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                EventListViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    eventRepository = scope.e(EventRepository::class, null, null) as EventRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // EventRepository is taken by this model, EventDetailViewModel and PoiDetailViewModel, so a
    // change to how it is supplied reaches all three.
    module.f(eventListFactory)
    dq.a_2.a(xp.e_2(module, eventListFactory), null)

    // EventDetailViewModel
    val eventDetailFactory = aq.a_2(
        xp.a_2(
            gq.c_2.Companion.a(),
            EventDetailViewModel::class,
            null,
            { scope: hq.a_2, _: eq.a_2 ->
                EventDetailViewModel(
                    application = scope.e(Application::class, null, null) as Application,
                    eventRepository = scope.e(EventRepository::class, null, null) as EventRepository,
                    poiRepository = scope.e(PoiRepository::class, null, null) as PoiRepository,
                    venueRepository = scope.e(VenueRepository::class, null, null) as VenueRepository
                )
            },
            xp.d_2.Factory,
            emptyList()
        )
    )
    // Each block follows the same two-step pattern. A new view model needs both calls with its own
    // definition, or the pair will not match the others.
    module.f(eventDetailFactory)
    dq.a_2.a(xp.e_2(module, eventDetailFactory), null)
}, 1, null)
