package app.util3

/** Two values held together (a card's drawable and its view, a task and its source). */
class CardViewHolder(@JvmField val first: Any?, @JvmField val second: Any?)
