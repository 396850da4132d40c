/*
 * Plain data for one notice: its id, title, date, period and region.
 */
package app.model

class Notice(val id: String, val title: String, val date: String, val period: String, val region: String)
