package core

import android.content.Context

/** The context the start-up components run in. */
class ComponentContext(val context: Context)
