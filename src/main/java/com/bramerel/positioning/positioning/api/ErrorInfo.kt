package com.bramerel.positioning.positioning.api

/** Why positioning failed. */
class ErrorInfo(val errorCode: Int, val errorMessage: String?)
