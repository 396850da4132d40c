package handler

import android.os.Handler

/** Posts a page's repeating task on its handler; MultiCallback kind 19 takes the task off again. */
class CallbackScheduler(@JvmField val handler: Handler)
