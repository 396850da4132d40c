/*
 * Koin module that binds IDataSearcher to one shared DataSearcherImpl, created lazily on first
 * request.
 */
package com.bramerel.dropin.core.di

import com.bramerel.dropin.api.interfaces.IDataSearcher
import com.bramerel.dropin.impl.DataSearcherImpl
import org.koin.dsl.module

internal val exportApiModule = module {

    single<IDataSearcher> { DataSearcherImpl() }
}
