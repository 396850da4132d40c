package app.util2

/**
 * The app's shared helpers (preferences, logging, styling, dialogs), called as UiHelper.x from
 * every part. Each part keeps its members in a region of its own.
 */
object UiHelper {
    // region start

    // endregion

    // region main

    // endregion

    // region home

    // endregion

    // region transport

    // endregion

    // region traffic

    // endregion

    // region route

    // endregion

    // region settings

    // endregion

    // region places

    // endregion
}
