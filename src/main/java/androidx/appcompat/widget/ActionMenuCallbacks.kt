package androidx.appcompat.widget

/** The menu callbacks of an action menu view's host (marker of the role). */
interface ActionMenuCallbacks
