/*
 * Stores the prefix from setPrefix, while all three log methods ignore their arguments.
 */
package logging

class NoOpLogger : Logger {
  private var prefix: String = ""

  override fun setPrefix(prefix: String) {
    this.prefix = prefix
  }

  override fun logDebug(tag: String, message: String) {}
  override fun logError(tag: String, message: String) {}
  override fun logWarn(tag: String, message: String) {}
}
