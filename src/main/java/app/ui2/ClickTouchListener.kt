/*
 * Turns touches on a list row into a click callback for one of four payloads: a RouteStop, a
 * keyword String, a StopEta or a StationStop, each paired with the adapter that built the row. The
 * public constructors fix an integer kind that onTouch switches on to cast the payload and adapter
 * back to their real types. In each branch, the down action hides the soft keyboard and, in most
 * branches, stops ancestors from intercepting. Move and cancel are rewritten to move and left
 * unconsumed, and the up action fires the callback.
 */
package app.ui2

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.model2.RouteStop
import app.model2.StationStop
import app.model2.StopEta

/**
 * kind 0 pairs a RouteStop with a MultiTypeAdapter, 1 a String with a KeywordSearchAdapter, 2 a
 * StopEta with a MultiItemAdapter, and any other value a StationStop with a MultiTypeAdapter. The
 * constructor is private so that only the typed constructors below set these fields, keeping the
 * casts in onTouch consistent with kind.
 */
class ClickTouchListener private constructor(private val kind: Int, private val onClick: (Any) -> Unit, private val data: Any, private val instance: Any) : View.OnTouchListener {
	/**
	 * The Boolean result follows the View.OnTouchListener contract: true consumes the event. Each
	 * branch returns false only for move and cancel, and true for down, up and any other action.
	 */
	override fun onTouch(view: View, event: MotionEvent) = when (kind) {
		0 -> {
			val item = data as RouteStop
			val ab = instance as MultiTypeAdapter
			var forwardTouchEvent = true
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					// The view must sit at least three parents deep, because the chain is
					// dereferenced level by level before the keyboard is hidden.
					view.parent.parent.parent.requestDisallowInterceptTouchEvent(true)
					val imm = ab.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(view.windowToken, 0)
				}
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
					forwardTouchEvent = false
					// The event object itself is changed, so any later handling sees a cancel as a
					// move. Returning false lets the view's own touch handling still receive it.
					event.action = MotionEvent.ACTION_MOVE
				}
				MotionEvent.ACTION_UP -> {
					view.parent.parent.requestDisallowInterceptTouchEvent(true)
					view.parent.requestDisallowInterceptTouchEvent(true)
					// The callback fires on every up action, however far the finger moved since
					// the down.
					onClick(item)
				}
			}
			forwardTouchEvent
		}
		1 -> {
			val content = data as String
			val ai = instance as KeywordSearchAdapter
			var forwardTouchEvent = true
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					val imm = ai.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(view.windowToken, 0)
				}
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
					forwardTouchEvent = false
					event.action = MotionEvent.ACTION_MOVE
					// Unlike the other kinds, this branch asks its grandparent not to intercept
					// only once the finger moves or the gesture is cancelled, not on down.
					view.parent.parent.requestDisallowInterceptTouchEvent(true)
				}
				MotionEvent.ACTION_UP -> {
					view.parent.requestDisallowInterceptTouchEvent(true)
					onClick(content)
				}
			}
			forwardTouchEvent
		}
		2 -> {
			val stopEta = data as StopEta
			val ni = instance as MultiItemAdapter
			var forwardTouchEvent = true
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					view.parent.parent.parent.requestDisallowInterceptTouchEvent(true)
					val imm = ni.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(view.windowToken, 0)
				}
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
					forwardTouchEvent = false
					event.action = MotionEvent.ACTION_MOVE
				}
				MotionEvent.ACTION_UP -> {
					view.parent.parent.requestDisallowInterceptTouchEvent(true)
					view.parent.requestDisallowInterceptTouchEvent(true)
					onClick(stopEta)
				}
			}
			forwardTouchEvent
		}
		else -> {
			val item = data as StationStop
			val ab = instance as MultiTypeAdapter
			var forwardTouchEvent = true
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					view.parent.parent.parent.requestDisallowInterceptTouchEvent(true)
					val imm = ab.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(view.windowToken, 0)
				}
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
					forwardTouchEvent = false
					event.action = MotionEvent.ACTION_MOVE
				}
				MotionEvent.ACTION_UP -> {
					view.parent.parent.requestDisallowInterceptTouchEvent(true)
					view.parent.requestDisallowInterceptTouchEvent(true)
					onClick(item)
				}
			}
			forwardTouchEvent
		}
	}

	/**
	 * The Boolean returned by this callback is never read, because onTouch only invokes onClick
	 * and ignores its result.
	 */
	constructor(onClick: (Any) -> Boolean, content: String, adapter: KeywordSearchAdapter) : this(1, onClick as (Any) -> Unit, content, adapter)

	constructor(onClick: (StopEta) -> Unit, stopEta: StopEta, adapter: MultiItemAdapter) : this(2, onClick as (Any) -> Unit, stopEta, adapter)

	constructor(onClick: (RouteStop) -> Unit, item: RouteStop, adapter: MultiTypeAdapter) : this(0, onClick as (Any) -> Unit, item, adapter)

	/**
	 * The adapter parameter is nullable, but the non-null assertion means passing null throws as
	 * soon as the listener is constructed.
	 */
	constructor(onClick: (StationStop) -> Unit, item: StationStop, adapter: MultiTypeAdapter?) : this(3, onClick as (Any) -> Unit, item, adapter!!)
}
