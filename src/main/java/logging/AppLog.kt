/*
 * Forwards each static log call to one Logger delegate, which init sets to a NoOpLogger, so these
 * calls produce no output and setLogPrefix only stores the prefix.
 */
package logging

object AppLog {
  private var delegate: Logger

  init {
    delegate = NoOpLogger()
  }

  @JvmStatic
  fun logErrorException(tag: String, exception: Exception) {
    // Only the exception's message is logged, with "Unknown Exception" when its localized message
    // is null.
    delegate.logError(tag, exception.getExceptionMessage())
  }

  @JvmStatic
  fun logErrorMessage(tag: String, message: String) {
    delegate.logError(tag, message)
  }

  @JvmStatic
  fun logDebugException(tag: String, exception: Exception) {
    delegate.logDebug(tag, exception.getExceptionMessage())
  }

  @JvmStatic
  fun logDebugMessage(tag: String, message: String) {
    delegate.logDebug(tag, message)
  }

  @JvmStatic
  fun logWarnMessage(tag: String, message: String) {
    delegate.logWarn(tag, message)
  }

  @JvmStatic
  fun setLogPrefix(prefix: String) {
    delegate.setPrefix(prefix)
  }
}
