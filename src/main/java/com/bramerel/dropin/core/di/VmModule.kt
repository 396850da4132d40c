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
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Each view model is registered as a factory definition in the root scope.
val vmModule: Module = module {

    // VenueDetailViewModel
    // Parameters supplied along with a request for VenueDetailViewModel are ignored; all four
    // inputs come from the scope.
    viewModel {
        VenueDetailViewModel(
            application = get(),
            venueRepository = get(),
            poiRepository = get(),
            categoryRepository = get()
        )
    }

    // BuildingDetailViewModel
    // Same inputs as the venue detail model, except that BuildingRepository takes the place of
    // VenueRepository.
    viewModel {
        BuildingDetailViewModel(
            application = get(),
            buildingRepository = get(),
            poiRepository = get(),
            categoryRepository = get()
        )
    }

    // SearchByInputViewModel
    // This model and PoiDetailViewModel are the only ones here that take DBRepository, so the
    // scope must be able to supply it before either one is requested.
    viewModel {
        SearchByInputViewModel(
            app = get(),
            buildingRepository = get(),
            venueRepository = get(),
            poiRepository = get(),
            dbRepository = get()
        )
    }

    // SearchByCategoryViewModel
    // Only this model takes DIConfig, so a missing DIConfig affects the creation of this model
    // alone among those defined in this module.
    viewModel {
        SearchByCategoryViewModel(
            app = get(),
            buildingRepository = get(),
            venueRepository = get(),
            poiRepository = get(),
            categoryRepository = get(),
            diConfig = get()
        )
    }

    // PoiDetailViewModel
    // With six inputs this is the widest definition here. Failing to resolve any one of them,
    // including EventRepository, stops its creation.
    viewModel {
        PoiDetailViewModel(
            application = get(),
            buildingRepository = get(),
            poiRepository = get(),
            dbRepository = get(),
            eventRepository = get(),
            categoryRepository = get()
        )
    }

    // RoutePlannerViewModel
    // Needs nothing but Application, so it can be created whenever the scope can supply that one
    // value.
    viewModel {
        RoutePlannerViewModel(
            application = get()
        )
    }

    // FloorSelectorViewModel
    // Arguments are named, so they are looked up in the order written here rather than in the
    // constructor's parameter order. Reordering them changes only the lookup order.
    viewModel {
        FloorSelectorViewModel(
            app = get(),
            categoryRepository = get(),
            venueRepository = get()
        )
    }

    // BuildingSelectorViewModel
    viewModel {
        BuildingSelectorViewModel(
            app = get(),
            venueRepository = get()
        )
    }

    // RouteStartViewModel
    viewModel {
        RouteStartViewModel(
            app = get(),
            buildingRepository = get()
        )
    }

    // EventListViewModel
    // EventRepository is taken by this model, EventDetailViewModel and PoiDetailViewModel, so a
    // change to how it is supplied reaches all three.
    viewModel {
        EventListViewModel(
            app = get(),
            eventRepository = get()
        )
    }

    // EventDetailViewModel
    viewModel {
        EventDetailViewModel(
            app = get(),
            eventRepository = get(),
            poiRepository = get(),
            venueRepository = get()
        )
    }
}
