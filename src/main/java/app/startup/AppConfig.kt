package app.startup

/** What the security checks share: the dispatcher that carries their findings. */
class AppConfig(val eventDispatcher: Any = EventDispatcher())
