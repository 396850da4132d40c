package callback

import androidx.fragment.app.Fragment

/** Called with a fragment once it is ready. */
fun interface FragmentCallback {
    fun handle(fragment: Fragment)
}
