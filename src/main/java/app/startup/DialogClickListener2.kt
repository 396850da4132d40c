package app.startup

/** What the start-up components are given to reach the UI: a widget helper and a dispatcher. */
class DialogClickListener2(val widgetHelper: Any?, val eventDispatcher: Any?)
