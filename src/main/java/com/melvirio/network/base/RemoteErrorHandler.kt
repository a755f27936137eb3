package com.melvirio.network.base

import telecom.agree.LHErrorMagRes

/**
 * Told why a remote call gave no result: the server's error body (null when it can't be read), or
 * the exception that stopped the call.
 */
interface RemoteErrorHandler {
  /**
   * At most one of the two is non-null. Both are null when the error body could not be read.
   */
  fun onError(error: LHErrorMagRes?, cause: Throwable?)
}
