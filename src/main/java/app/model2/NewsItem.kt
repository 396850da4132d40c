/*
 * Holds one news entry's title, link and date as plain strings.
 */
package app.model2

class NewsItem(
    val title: String,
    val url: String,
    val date: String
)
