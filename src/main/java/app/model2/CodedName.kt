/*
 * Pairs a code and display name with its type, group and sort order.
 */
package app.model2

class CodedName (val type : String, val group : String, val code : String, val name : String, val order : Int)
