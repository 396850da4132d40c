/*
 * Wires the data-layer repositories into Koin, each as a single-instance binding built from APIs,
 * the database helper and the SDK config that other modules resolve. The category repository picks
 * its backend at creation time: a `materialPath` of "default" selects the `authed` API and its
 * feature-type lookup, and any other value selects the `noAuth` API and a tree lookup by that
 * path. `DIConfig` is a factory, so each `get` re-reads `DropInUISDKImpl.config`, but the singles
 * below capture whatever it returns when they are first created.
 */
package com.bramerel.dropin.core.di

import android.app.Application

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.db.DBRepositoryImpl
import com.bramerel.dropin.core.data.db.DropInDbHelper
import com.bramerel.dropin.core.data.remote.api.AuthedServiceCenterApi
import com.bramerel.dropin.core.data.remote.api.BuildingRemoteApi
import com.bramerel.dropin.core.data.remote.api.CategoryRemoteApi
import com.bramerel.dropin.core.data.remote.api.CategoryRemoteDelegate
import com.bramerel.dropin.core.data.remote.api.PoiRemoteApi
import com.bramerel.dropin.core.data.remote.api.ServiceCenterApi
import com.bramerel.dropin.core.data.remote.api.VenueRemoteApi
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.BuildingRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.CategoryRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.EventRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepositoryImpl
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Repository 层 Koin module
 */
val repoModule: Module = module {

    // ── DropInDb ────────────────────────────────────────────────────────
    single<DBRepository> {
        // Kept in a single so one helper owns dropin.db for the Koin context; the Application
        // context does not hold any Activity.
        val db = DropInDbHelper(get<Application>())
        DBRepositoryImpl(db)
    }

    // ── Repositories ────────────────────────────────────────────────────
    single {
        // Venue and building repositories both take the shared `ServiceCenterApi` plus their own
        // remote API.
        VenueRepositoryImpl(get<ServiceCenterApi>(), get<VenueRemoteApi>())
    } bind VenueRepository::class

    single {
        BuildingRepositoryImpl(get<ServiceCenterApi>(), get<BuildingRemoteApi>())
    } bind BuildingRepository::class

    single {
        // The config given here is read once, on the first resolution of `PoiRepository`.
        PoiRepositoryImpl(get<PoiRemoteApi>(), get<DIConfig>())
    } bind PoiRepository::class

    // ── CategoryRepository ──────────────────────────────────────────────
    // materialPath 为 "default" 时走带鉴权的接口，否则按 materialPath 取分类树
    single<CategoryRepository> {
        val config = get<DIConfig>()
        // The comparison is exact and case-sensitive, so "Default" or an empty path goes to the
        // tree branch.
        if (config.materialPath == "default") {
            val api = get<CategoryRemoteApi>(authed)
            CategoryRepositoryImpl(
                object : CategoryRemoteDelegate {
                    // `featureType` is passed straight through to the authenticated endpoint.
                    override suspend fun getCategories(featureType: String) =
                        api.getCategories(featureType)
                },
                config,
            )
        } else {
            val api = get<CategoryRemoteApi>(noAuth)
            CategoryRepositoryImpl(
                object : CategoryRemoteDelegate {
                    // `featureType` is not passed on; every call fetches the trees for the
                    // `materialPath` that was captured when this single was created.
                    override suspend fun getCategories(featureType: String) =
                        api.getCategoryTrees(config.materialPath)
                },
                config,
            )
        }
    }

    // ── EventRepository ─────────────────────────────────────────────────
    single {
        // Events use the `AuthedServiceCenterApi` binding rather than `ServiceCenterApi`.
        EventRepositoryImpl(get<AuthedServiceCenterApi>())
    } bind EventRepository::class

    // ── DIConfig 取自 DropInUISDKImpl.config ────────────────────────────
    factory<DIConfig> { DropInUISDKImpl.config }
}
