package app.work

import androidx.work.impl.model.WorkGenerationalId

/** The token of one start of a unit of work, needed to stop that start. */
class StartToken(val id: WorkGenerationalId)
