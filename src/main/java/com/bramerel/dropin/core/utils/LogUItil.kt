package com.bramerel.dropin.core.utils

import fileprinter.FileLogPrinter
import logging.LogConfig
import logging.LogFacade
import logging.TaggedLogger
import naming.LogFileNameGenerator
import printer.FallbackPrinter
import printer.LogPrinter
import printer.LogcatPrinter

/**
 * This one config supplies the minimum level and default tag to setupLog, and the JSON/XML
 * formatters to every log helper below.
 */
private val config = LogConfig.Builder()
    .logLevel(Int.MAX_VALUE)
    .tag("UISDK")
    .build()

/**
 * Formatting applies only when the receiver is a String. Any other receiver goes straight to debug
 * and the flags are ignored. If both flags are set, JSON wins.
 */
fun Any.logD(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = LogFacade.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.debugMessage(config.jsonFormatter.format(this))
        }
        this is String && isXml -> {
            logger.debugMessage(config.xmlFormatter.format(this))
        }
        else -> {
            logger.debug(this)
        }
    }
}

/**
 * In every branch the message is logged before the throwable, so the stack trace follows its
 * description. With a null t only the message is written.
 */
fun Any.logE(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = LogFacade.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.errorMessage(config.jsonFormatter.format(this))
            printThrowable(t, logger)
        }
        this is String && isXml -> {
            logger.errorMessage(config.xmlFormatter.format(this))
            printThrowable(t, logger)
        }
        else -> {
            logger.error(this)
            printThrowable(t, logger)
        }
    }
}

/**
 * Does nothing for a null throwable, so callers can pass t through unchecked.
 */
private fun printThrowable(e: Throwable?, logger: TaggedLogger) {
    e?.run {
        logger.errorWithThrowable("Throwable:", e)
    }
}

fun Any.logI(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = LogFacade.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.infoMessage(config.jsonFormatter.format(this))
        }
        this is String && isXml -> {
            logger.infoMessage(config.xmlFormatter.format(this))
        }
        else -> {
            logger.info(this)
        }
    }
}

fun Any.logW(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = LogFacade.tag(tag).build()
    when {
        this is String && isJson -> {
            logger.warnMessage(config.jsonFormatter.format(this))
            printWarning(t, logger)
        }
        this is String && isXml -> {
            logger.warnMessage(config.xmlFormatter.format(this))
            printWarning(t, logger)
        }
        else -> {
            logger.warn(this)
            printWarning(t, logger)
        }
    }
}

private fun printWarning(e: Throwable?, logger: TaggedLogger) {
    e?.run {
        logger.warnWithThrowable("Throwable:", e)
    }
}

/**
 * An empty path swaps the file printer for FallbackPrinter, so initialize always gets two
 * printers. Console output happens either way.
 */
fun setupLog(filePath: String) {
    val consolePrinter = LogcatPrinter(true)
    val filePrinter: LogPrinter =
        if (filePath.isNotEmpty()) {
            FileLogPrinter
                .Builder(filePath)
                .fileNameGenerator(LogFileNameGenerator())
                .build()
        } else {
            FallbackPrinter()
        }
    LogFacade.initialize(config, consolePrinter, filePrinter)
}
