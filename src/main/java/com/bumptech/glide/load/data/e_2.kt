package com.bumptech.glide.load.data

/** The shrunk name the app's code gives Glide's DataFetcher. */
typealias e_2 = DataFetcher<*>
