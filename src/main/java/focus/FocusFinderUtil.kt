package focus

import android.graphics.Rect
import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.math.max

/**
 * Geometry helpers for directional focus search, a dynamic proxy factory and the query string
 * builder for the web pages.
 */
object FocusFinderUtil {

    /**
     * Determines whether the given candidate rect beats the current best rect for focus
     * movement. The candidate can only win if it overlaps the beam of the source rect while
     * the current best does not.
     *
     * @param direction One of [View.FOCUS_UP], [View.FOCUS_DOWN],
     * [View.FOCUS_LEFT], [View.FOCUS_RIGHT]
     * @param source The reference Rect.
     * @param candidate A candidate rect to consider.
     * @param currentBest The current best rect, a candidate must be better than this
     * one to be considered.
     * @return `true` if the candidate rect is better than the current best rect,
     * `false` otherwise.
     */
    @JvmStatic
    fun isBetterCandidate(
        direction: Int,
        source: Rect,
        candidate: Rect,
        currentBest: Rect
    ): Boolean {
        // Both rects are measured against the source's beam, so a current best that already shares
        // the beam can never be replaced here.
        val candidateInBeam = beamsOverlap(direction, source, candidate)
        val currentBestInBeam = beamsOverlap(direction, source, currentBest)

        // the candidate has to overlap the source's beam while the current best does not
        if (currentBestInBeam || !candidateInBeam) {
            return false
        }

        // Reaching this point means the candidate is in the beam and the current best is not. A
        // current best that overlaps the source along the search axis loses to the candidate at
        // once.
        when (direction) {
            View.FOCUS_LEFT -> {
                // the current best is not entirely to the left of the source
                if (source.left < currentBest.right) {
                    return true
                }
            }
            View.FOCUS_RIGHT -> {
                // the current best is not entirely to the right of the source
                if (source.right > currentBest.left) {
                    return true
                }
            }
            View.FOCUS_UP -> {
                // the current best is not entirely above the source
                if (source.top < currentBest.bottom) {
                    return true
                }
            }
            View.FOCUS_DOWN -> {
                // the current best is not entirely below the source
                if (source.bottom > currentBest.top) {
                    return true
                }
            }
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }

        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            // horizontally, overlapping the beam is enough
            return true
        }

        // Compare the gap to the candidate with the distance to the far edge of the current best
        val maxMinorDim = max(1, when (direction) {
            View.FOCUS_LEFT -> source.left - currentBest.left
            // Here the current best lies wholly beyond the source's edge. Example for FOCUS_UP:
            // source top 300 and current best top 100 give 200, so a candidate 150 px above wins
            // and one 250 px above does not.
            View.FOCUS_UP -> source.top - currentBest.top
            View.FOCUS_RIGHT -> currentBest.right - source.right
            View.FOCUS_DOWN -> currentBest.bottom - source.bottom
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        })
        // The limit from max(1, ...) is at least 1, so an adjacent candidate with a gap of 0 still
        // wins.
        val minorAxisDistance = getEdgeGap(direction, source, candidate)
        return minorAxisDistance < maxMinorDim
    }

    /**
     * @return The distance from the edge furthest in the given direction of source to the edge
     * nearest in the given direction of dest. If the dest is not in the direction from
     * source, return 0.
     */
    @JvmStatic
    fun getEdgeGap(direction: Int, source: Rect, dest: Rect): Int {
        // An overlapping or wrong-side dest gives a negative distance, which is clamped to 0
        // below. Example for FOCUS_LEFT: source.left 100 and dest.right 60 give 40, while
        // dest.right 120 gives 0.
        val distance: Int
        when (direction) {
            View.FOCUS_LEFT -> distance = source.left - dest.right
            View.FOCUS_RIGHT -> distance = dest.left - source.right
            View.FOCUS_UP -> distance = source.top - dest.bottom
            View.FOCUS_DOWN -> distance = dest.top - source.bottom
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
        return max(0, distance)
    }

    /**
     * Distance between the centers of `source` and `dest` on the axis perpendicular to the
     * direction of the focus search.
     *
     * @param direction the direction of the focus search
     * @param source the start rectangle (the one we're searching from)
     * @param dest the rectangle to measure to
     */
    @JvmStatic
    fun getCenterDistance(direction: Int, source: Rect, dest: Rect): Int {
        when (direction) {
            View.FOCUS_UP, View.FOCUS_DOWN -> {
                // Integer division truncates, so left 0 and width 101 give center 50. Example:
                // source center 50 against dest left 80 width 40 (center 100) gives 50.
                val centerX = source.left + source.width() / 2
                return Math.abs(centerX - (dest.left + dest.width() / 2))
            }
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                val centerY = source.top + source.height() / 2
                return Math.abs(centerY - (dest.top + dest.height() / 2))
            }
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Whether rect2 overlaps rect1 on the axis perpendicular to the direction.
     */
    @JvmStatic
    fun beamsOverlap(direction: Int, rect1: Rect, rect2: Rect): Boolean {
        when (direction) {
            // The comparisons are strict, so rects whose edges only touch do not share the beam.
            // For example, rect2.bottom 100 and rect1.top 100 do not overlap.
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> return rect2.bottom > rect1.top && rect2.top < rect1.bottom
            View.FOCUS_UP, View.FOCUS_DOWN -> return rect2.right > rect1.left && rect2.left < rect1.right
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Is destRect a candidate for the next focus given the direction? This checks whether the dest
     * is at least partially to the direction of (e.g left of) from source.
     */
    @JvmStatic
    fun isCandidate(direction: Int, srcRect: Rect, dstRect: Rect): Boolean {
        when (direction) {
            // The dest must start strictly further in the direction than the source, so FOCUS_LEFT
            // needs dest.left < source.left. Example: source 100..200 with dest 50..150 passes,
            // but dest 100..150 fails because the left edges are equal.
            View.FOCUS_LEFT -> return (srcRect.right > dstRect.right || srcRect.left >= dstRect.right) && srcRect.left > dstRect.left
            View.FOCUS_RIGHT -> return (srcRect.left < dstRect.left || srcRect.right <= dstRect.left) && srcRect.right < dstRect.right
            View.FOCUS_UP -> return (srcRect.bottom > dstRect.bottom || srcRect.top >= dstRect.bottom) && srcRect.top > dstRect.top
            View.FOCUS_DOWN -> return (srcRect.top < dstRect.top || srcRect.bottom <= dstRect.top) && srcRect.bottom < dstRect.bottom
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Returns null without building a proxy when no handler is given. The proxy is defined in this
     * object's class loader, so clazz must be an interface visible from it, or newProxyInstance
     * throws IllegalArgumentException.
     */
    @JvmStatic
    fun createProxy(clazz: Class<*>, invocationHandler: InvocationHandler?): Any? {
        return if(invocationHandler == null) {
            null
        } else {
            val proxyInstance = Proxy.newProxyInstance(
                FocusFinderUtil::class.java.classLoader,
                arrayOf(clazz),
                invocationHandler
            )
            // cast checks that the proxy implements clazz, which it does because clazz is its only
            // interface.
            clazz.cast(proxyInstance);
        }
    }

    /**
     * The result starts with "?" and lists the parameters in a fixed order.
     */
    @JvmStatic
    fun buildQueryString(mainActivity: MainActivity, skipWhenDp : Boolean) : String {
        val languageCode = Main.languageCode.lowercase()

        // Computed anew on every call from the activity and app id, and sent as syscode6.
        val key4FromJNI = Main.stringFromJNI(mainActivity, Main.appId)

        @Suppress("LocalVariableName")
        var p: String
        @Suppress("LocalVariableName")
        var _fontSize: String
        @Suppress("LocalVariableName")
        var _theme: String
        @Suppress("LocalVariableName")
        var _marginTop: Int
        @Suppress("LocalVariableName")
        var _headerColor: String
        @Suppress("LocalVariableName")
        var _marginBottom: String
        @Suppress("LocalVariableName")
        var _footerColor: String
        @Suppress("LocalVariableName")
        var _platformName: String
        @Suppress("LocalVariableName")
        var _versionName: String
        @Suppress("LocalVariableName")
        var _versionCode: Int
        @Suppress("LocalVariableName")
        var _buildFlavor: String
        @Suppress("LocalVariableName")
        var _appId: String
        @Suppress("LocalVariableName")
        var _key4: String

        // Any platform name other than huawei is reported as android.
        p = "android";
        if(Main.platformName == "huawei") {
            p = "huawei";
        }

        // Font size settings outside normal, large and small fall back to M.
        _fontSize = "M";
        when(Main.fontSizeSetting){
            "normal" -> _fontSize = "M";
            "large" -> _fontSize = "L";
            "small" -> _fontSize = "S";
        }

        // Any non-zero theme value selects dark with 212121 header and footer colours, and zero
        // selects light with FFFFFF.
        _theme = if(Main.currentTheme != 0) "dark" else "light";
        _marginTop = Main.marginTop;
        _headerColor = if(Main.currentTheme != 0) "212121" else "FFFFFF";
        // in dp mode the bottom margin is converted from pixels
        _marginBottom = if(!skipWhenDp) "${Main.marginBottom}" else "${Main.marginBottomPx / mainActivity.getResources().getDisplayMetrics().density }";
        _footerColor = if(Main.currentTheme != 0) "212121" else "FFFFFF";
        // appenv carries the uppercased build flavor, while p carries the platform.
        _platformName = Main.buildFlavor.uppercase();
        _versionName = Main.versionName;
        _appId = Main.appId;
        _key4 = key4FromJNI;
        _versionCode = Main.currentVersionCode;

        val queryString = buildString {
            append("?lang=");
            append(languageCode);
            append("&p=");
            append(p)
            append("&fontSize=");
            append(_fontSize);
            append("&theme=");
            append(_theme);
            append("&marginTop=");
            append(_marginTop);
            append("&headerColor=");
            append(_headerColor);
            // In dp mode this is a Float string, for example 144 px at density 3.0 gives 48.0.
            // Otherwise Main.marginBottom is sent as it is.
            append("&marginBottom=");
            append(_marginBottom);
            append("&footerColor=");
            append(_footerColor);
            append("&appversion=");
            // appversion is the numeric version code, and appversionName carries the name.
            append(_versionCode);
            append("&appversionName=");
            append(_versionName);
            append("&appenv=");
            append(_platformName);
            append("&appid=");
            append(_appId);
            append("&syscode6=");
            append(_key4);
        };
        return queryString
    }

}
