package app.tasks

/** A unit of work whose outcome a continuation reads. */
interface Task
