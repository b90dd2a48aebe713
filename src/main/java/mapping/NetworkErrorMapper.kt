package mapping

import common.ErrorMessage
import errors.NetworkError

object NetworkErrorMapper {
    /**
     * The server's own text of the error (or why no answer came). [withErrorRes] asks for a message
     * resource per error code instead; every caller passes false, and the app holds no such resources.
     */
    fun map(error: NetworkError, withErrorRes: Boolean): ErrorMessage = ErrorMessage.Text(error.message)
}
