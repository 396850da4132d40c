package scheduler

/** The scheduler MultiCallback's three-argument form (kind 20) is built with. */
interface Scheduler
