/*
 * Immutable reference entry with a code, texts, a type/value pair and a priority; the module
 * argument is accepted but not kept.
 */
package app.reference

class ReferenceInfo{
    val code: Int
    val message: String
    val content: String
    val referenceType: String
    val referenceValue: String
    val priority: Int
    constructor(code: Int,module: String,message: String,content: String,referenceType: String,referenceValue:String,priority:Int){
        this.code = code
        this.message = message
        this.content = content
        this.referenceType = referenceType
        this.referenceValue = referenceValue
        this.priority = priority
    }
}
