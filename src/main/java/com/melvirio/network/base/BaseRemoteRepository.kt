package com.melvirio.network.base

import com.google.gson.Gson
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response
import telecom.agree.LHErrorMagRes

/**
 * Runs remote calls for a repository: a successful response is returned; otherwise the handler is
 * told why and the result is null.
 */
open class BaseRemoteRepository {

  suspend fun <T> safeApiCall(errorHandler: RemoteErrorHandler, call: suspend () -> Response<T>): Response<T>? {
    try {
      val response = call()
      if (response.isSuccessful) {
        return response
      }
      // An empty or unreadable error body gives a null error, not an exception.
      val error = runCatching { Gson().fromJson(response.errorBody()?.charStream(), LHErrorMagRes::class.java) }
      errorHandler.onError(error.getOrNull(), null)
    } catch (e: CancellationException) {
      // Rethrown so coroutine cancellation still propagates instead of being reported as an error.
      throw e
    } catch (e: Exception) {
      errorHandler.onError(null, e)
    }
    return null
  }
}
