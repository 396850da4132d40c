package app.work

import androidx.work.impl.model.WorkGenerationalId

/** Told when a unit of work ends; needsReschedule asks for it to run again. */
fun interface WorkListener {
    fun onWorkDone(workKey: WorkGenerationalId, needsReschedule: Boolean)
}
