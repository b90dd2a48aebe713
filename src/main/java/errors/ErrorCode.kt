package errors

/** The error codes of the API that the app acts on. */
enum class ErrorCode(val code: Int?) {
    WRONG_TOKEN(403),
    UNKNOWN(null),
}

object ErrorCodeMapper {
    fun map(error: NetworkError): ErrorCode =
        ErrorCode.entries.firstOrNull { it.code != null && it.code == error.code } ?: ErrorCode.UNKNOWN
}
