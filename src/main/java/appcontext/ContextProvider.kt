package appcontext

import android.content.Context
import com.galbefen.Main

/** The application context for helpers that have none of their own (set by Main at start). */
object ContextProvider {
    @JvmStatic
    fun getContext(): Context = Main.appContext ?: throw IllegalStateException("application not started")
}
