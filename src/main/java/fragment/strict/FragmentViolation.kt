/*
 * Base for fragment rule violations, an unchecked exception carrying the offending fragment and a
 * message.
 */
package fragment.strict

import androidx.fragment.app.Fragment

abstract class FragmentViolation(val fragment: Fragment, s: String?) : RuntimeException(s)
