package app.journey

/** What an info popup of the main screen explains. */
class PopupInfo {
    enum class PopupType {
        JOURNEY_TIME,
    }
}
