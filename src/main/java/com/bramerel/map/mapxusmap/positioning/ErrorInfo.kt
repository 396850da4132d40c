package com.bramerel.map.mapxusmap.positioning

/** Why a location provider failed. */
class ErrorInfo(val errorCode: Int, val errorMessage: String?)
