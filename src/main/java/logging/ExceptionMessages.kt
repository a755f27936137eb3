package logging

/**
 * 로깅에 사용할 예외 메시지 취득
 * 로깅에 사용할 익셉션 메세지의 Entry Point
 * @return 익셉션 메시지 스트링
 */
fun Exception?.getExceptionMessage(): String {
  // Callable on a null receiver, so logging code never has to null-check first.
  if (this == null) {
    return "Unknown Exception"
  }
  val msg = this.localizedMessage ?: "Unknown Exception"
  return msg
}
