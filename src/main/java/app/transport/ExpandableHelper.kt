package app.transport

/** The expandable panel a transport page keeps a slot for; the page sets none yet. */
class ExpandableHelper
