package com.fenronix.media

/**
 * The object is in a state that does not allow the call (e.g. closed).
 */
class InvalidStateError(message: String) : Exception(message)
