/*
 * Provides logging extensions that can be called on any value. Each one builds an XLog logger with
 * an optional tag and writes the receiver at debug, info, warning or error level. A String
 * receiver can first be pretty-printed through the JSON or XML formatter of the shared config,
 * while other receivers are logged as they are. The error and warning variants add a second entry
 * for an optional throwable at the same level. setupLog initializes XLog with that same config, a
 * console printer and a second printer.
 */
package com.bramerel.dropin.core.utils

import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.Logger
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import com.elvishew.xlog.printer.ConsolePrinter
import com.elvishew.xlog.printer.Printer
import com.elvishew.xlog.printer.AndroidPrinter

/**
 * Shared by setupLog and the formatters below; level ALL lets every level through and UISDK is the
 * default tag.
 */
private val config = LogConfiguration.Builder()
    .logLevel(LogLevel.ALL)
    .tag("UISDK")
    .build()

fun Any.logD(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    when {
        // JSON is checked first, so when both flags are set the XML formatter is never used;
        // non-String receivers skip both flags.
        this is String && isJson -> {
            logger.d(config.jsonFormatter.format(this))
        }
        this is String && isXml -> {
            logger.d(config.xmlFormatter.format(this))
        }
        else -> {
            logger.d(this)
        }
    }
}

fun Any.logE(tag: String? = null, throwable: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.e(config.jsonFormatter.format(this))
            // The throwable goes in its own entry after the message; a null throwable adds
            // nothing.
            printThrowable(throwable, logger)
        }
        this is String && isXml -> {
            logger.e(config.xmlFormatter.format(this))
            printThrowable(throwable, logger)
        }
        else -> {
            logger.e(this)
            printThrowable(throwable, logger)
        }
    }
}

private fun printThrowable(e: Throwable?, logger: Logger) {
    e?.run {
        logger.e("Throwable:", e)
    }
}

fun Any.logI(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.i(config.jsonFormatter.format(this))
        }
        this is String && isXml -> {
            logger.i(config.xmlFormatter.format(this))
        }
        else -> {
            logger.i(this)
        }
    }
}

fun Any.logW(tag: String? = null, throwable: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.w(config.jsonFormatter.format(this))
            // Same pattern as logE, but the throwable entry is logged at warning level.
            printWarning(throwable, logger)
        }
        this is String && isXml -> {
            logger.w(config.xmlFormatter.format(this))
            printWarning(throwable, logger)
        }
        else -> {
            logger.w(this)
            printWarning(throwable, logger)
        }
    }
}

private fun printWarning(e: Throwable?, logger: Logger) {
    e?.run {
        logger.w("Throwable:", e)
    }
}

/**
 * An empty path swaps the file printer for ConsolePrinter, so initialize always gets two
 * printers. Console output happens either way.
 */
fun setupLog(filePath: String) {
    val consolePrinter = AndroidPrinter(true)
    val filePrinter: Printer =
        if (filePath.isNotEmpty()) {
            FilePrinter
                .Builder(filePath)
                .fileNameGenerator(DateFileNameGenerator())
                .build()
        } else {
            ConsolePrinter()
        }
    XLog.init(config, consolePrinter, filePrinter)
}
