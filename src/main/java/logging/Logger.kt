/*
 * Backend contract for logging: tagged debug, error and warning messages, plus a prefix set apart
 * from any message.
 */
package logging

/**
 * Logging backend that AppLog forwards to; the prefix is set separately from each message.
 */
interface Logger {
  fun logDebug(tag: String, message: String)
  fun logError(tag: String, message: String)
  fun logWarn(tag: String, message: String)

  fun setPrefix(prefix: String)
}
