package app.tasks

/** A request for work, handed to a TaskCallback. */
interface TaskRequest
