package app.location

/** One indoor location of the PTI list: its shown name and the id the indoor map opens. */
class LocationItem(val name: String, val id: String)
