/*
 * Turns a small set of HTML-like tags (<p>, <i>, <u>, <strong>, <a href=>) into a Compose
 * AnnotatedString and collects the link URLs it meets, and also splits lists into fixed-size
 * chunks. applyHtmlTag picks one handler from the string's leading tag. handlePTag, handleStyle
 * and handleLink call one another, and all of them append into the same builder, so the output
 * keeps the input order. Each link range carries a string annotation whose tag and value are both
 * the URL.
 */
package com.bramerel.dropin.core.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

private const val TAG = "StringsUtil"

/**
 * Each pair holds the exact opening and closing literals, matched case-sensitively. The link
 * opener stops at "href=", so the quoted URL and '>' are parsed in handleLink.
 */
private val pTag = "<p>" to "</p>"
private val iTag = "<i>" to "</i>"
private val uTag = "<u>" to "</u>"
private val strongTag = "<strong>" to "</strong>"
private val aTag = "<a href=" to "</a>"

/**
 * Only the leading tag picks the handler, so "Hi <i>x</i>" falls to the else branch and is
 * appended raw, tags included. The returned list is null, empty or the URLs found.
 */
internal fun String.applyHtmlTag(): Pair<AnnotatedString, List<String>?> {
    "applyHtmlTag".logI(tag = TAG)
    logI(tag = TAG)

    val urls: List<String>? = null
    val append: AnnotatedString.Builder.(String) -> List<String>? =
        when {
            startsWith(pTag.first) -> {
                AnnotatedString.Builder::handlePTag
            }
            startsWith(iTag.first) -> {
                AnnotatedString.Builder::handleStyle
            }
            startsWith(uTag.first) -> {
                AnnotatedString.Builder::handleStyle
            }
            startsWith(strongTag.first) -> {
                AnnotatedString.Builder::handleStyle
            }
            startsWith(aTag.first) -> {
                AnnotatedString.Builder::handleLink
            }
            else -> {
                { append(it); urls }
            }
        }

    val builder = AnnotatedString.Builder()
    // handleStyle returns an empty list rather than null when styling tags exist but no links, so
    // callers must treat empty and null alike.
    val hasLinks = append(builder, this)
    return builder.toAnnotatedString() to hasLinks
}

private fun AnnotatedString.Builder.handleLink(value: String): List<String>? {
    if (!value.contains(aTag.first)) {
        return null
    }

    var firTag: String
    var firUrl: String
    var firStr: String
    var secStr: String
    var subStr = value

    val urls = ArrayList<String>()
    while (subStr.contains(aTag.first)) {
        // This prefix comes before the first link opener, so it holds no link, and the URL list
        // that handleStyle returns for it is dropped.
        handleStyle(subStr.substring(0, subStr.indexOf(aTag.first)))
        subStr = subStr.substring(subStr.indexOf(aTag.first))
        // The url is always read from the start of the current string
        firTag = subStr.substring(
            aTag.first.length,
            subStr.indexOf('>')
        )
        firUrl = firTag.replace("\"", "")
        urls.add(firUrl)
        // The URL must be wrapped in exactly two double quotes. For <a href="x.com">Go</a>, the
        // opener is 8 chars and the URL 5, plus 2 quotes gives 15, and +1 skips '>', so the text
        // starts at 16 ("Go").
        firStr = subStr.substring((aTag.first.length + firUrl.length + 2) + 1, subStr.indexOf(aTag.second))

        // Link text that starts with a style tag is styled with isLink set, and the loop goes on
        // with the text after its closing tag.
        if (firStr.startsWith(uTag.first)
            || firStr.startsWith(strongTag.first)
            || firStr.startsWith(iTag.first)
        ) {
            // The annotation tag and value are both the URL, so a click handler can find it by
            // either.
            pushStringAnnotation(firUrl, firUrl)
            handleStyle(firStr, true)
            pop()
            subStr = subStr.substring(subStr.indexOf(aTag.second) + aTag.second.length)
            continue
        }

        pushStringAnnotation(firUrl, firUrl)
        val styleIndex = pushStyle(linkStyle)
        try {
            append(firStr)
        } finally {
            pop(styleIndex)
        }
        pop()

        // The next pass runs from the text after the first closing tag, and the loop stops
        // once that text has no opening tag left.
        secStr = subStr.substring(subStr.indexOf(aTag.second) + aTag.second.length)
        subStr = secStr
    }
    // Any text after the last link still gets style tags applied.
    handleStyle(subStr)
    return if (urls.isNotEmpty()) urls else null
}

/**
 * Each paragraph is written as "\n" + content + "\n", so <p>A</p><p>B</p> gives "\nA\n\nB\n". Text
 * outside paragraph pairs is never appended.
 */
private fun AnnotatedString.Builder.handlePTag(value: String): List<String>? {
    val urls = ArrayList<String>()
    var subStr = value
    while (subStr.contains(pTag.first)) {
        // <p>
        append("\n")
        val start = subStr.indexOf(pTag.first)
        val end = subStr.indexOf(pTag.second)
        val res = handleStyle(
            subStr.substring(start + pTag.first.length, end)
        )
        res?.let {
            urls.addAll(it)
        }
        append("\n")

        // This removes from the first opener through the first closer, which assumes a </p>
        // follows the <p>.
        subStr = subStr.removeRange(start, end + pTag.second.length)
    }
    return if (urls.isEmpty()) null else urls
}

/**
 * When the value holds any tag, it is walked one character at a time. Flags track which tags are
 * open, and isLink forces blue underline on all text.
 */
private fun AnnotatedString.Builder.handleStyle(value: String, isLink: Boolean = false): List<String>? {
    if (!(value.contains(uTag.first)
                    || value.contains(iTag.first)
                    || value.contains(strongTag.first)
                    || value.contains(aTag.first))) {
        append(value)
        return null
    }

    var index = 0
    var flagU = false
    var flagI = false
    // Tracks <strong>, which maps to bold. The flags are booleans, so nested repeats of a tag
    // close at the first closer.
    var flagSong = false
    val urls = ArrayList<String>()

    fun appendChar() {
        val c = value[index]
        index += 1

        // Every character gets its own span built from the current flags.
        val style = SpanStyle(
            fontWeight = if (flagSong) FontWeight.Bold else null,
            textDecoration = if (flagU || isLink) TextDecoration.Underline else null,
            fontStyle = if (flagI) FontStyle.Italic else null,
            color = if (isLink) Color.Blue else Color.Unspecified
        )
        val styleIndex = pushStyle(style)
        try {
            append(c)
        } finally {
            pop(styleIndex)
        }
    }

    // Tags are tried in a fixed order. A '<' that starts no known tag falls through to appendChar
    // and is kept as plain text.
    fun matchTag() {
        // minOf clamps the window so that a '<' near the end doesn't read past the string.
        val ss = value.substring(index, minOf(index + uTag.first.length, value.length))
        when {
            ss == uTag.first -> {
                flagU = true
                index += uTag.first.length
                return
            }
        }

        val s = value.substring(index, minOf(index + uTag.second.length, value.length))
        when {
            s == uTag.second -> {
                flagU = false
                index += uTag.second.length
                return
            }
        }

        val substring = value.substring(index, minOf(index + iTag.first.length, value.length))
        when {
            substring == iTag.first -> {
                flagI = true
                index += iTag.first.length
                return
            }
        }

        val subString = value.substring(index, minOf(index + iTag.second.length, value.length))
        when {
            subString == iTag.second -> {
                flagI = false
                index += iTag.second.length
                return
            }
        }

        val subStringSrong = value.substring(index, minOf(index + strongTag.first.length, value.length))
        when {
            subStringSrong == strongTag.first -> {
                flagSong = true
                index += strongTag.first.length
                return
            }
        }

        val subStringSEnd = value.substring(index, minOf(index + strongTag.second.length, value.length))
        when {
            subStringSEnd == strongTag.second -> {
                flagSong = false
                index += strongTag.second.length
                return
            }
        }

        val subStringAStart = value.substring(index, minOf(index + aTag.first.length, value.length))
        when {
            subStringAStart == aTag.first -> {
                // The slice from the opener through its own "</a>" goes to handleLink, and the
                // walk resumes right after it.
                val end = value.indexOf(aTag.second, index)
                handleLink(
                    value.substring(index, end + aTag.second.length)
                )?.let {
                    urls.addAll(it)
                }
                index = end + aTag.second.length
                return
            }
        }

        appendChar()
    }

    while (index < value.length) {
        val c = value[index]
        if (c == '<') {
            matchTag()
        } else {
            appendChar()
        }
    }
    return urls
}

/**
 * This is the style for plain link text. Styled link text gets the same colour and underline
 * through isLink instead.
 */
val linkStyle = SpanStyle(
    color = Color.Blue,
    textDecoration = TextDecoration.Underline
)

internal fun <T> List<T>.splitBySize(sectionSize: Int): List<List<T>> {
    // An empty list returns before the size check, so a sectionSize of 0 only throws for non-empty
    // lists.
    if (isEmpty()) return emptyList()
    require(sectionSize > 0) { "sectionSize must > 0" }
    val result = ArrayList<List<T>>()
    // A section larger than the list yields the list itself as the only chunk.
    if (sectionSize > this.size) {
        result.add(this)
    } else {
        val c = this.size / sectionSize
        val r = this.size % sectionSize
        // With a remainder there is one extra, shorter chunk. Size 10 and section 3 give c=3 and
        // r=1, so i=3 starts at 9 and its end is clamped from 12 to 10.
        val range = if (r == 0) 0 until c else 0..c
        for (i in range) {
            val start = i * sectionSize
            var end = start + sectionSize
            if (end > this.size) {
                end = start + r
            }
            // subList returns views over this list, not copies.
            result.add(this.subList(start, end))
        }
    }
    return result
}
