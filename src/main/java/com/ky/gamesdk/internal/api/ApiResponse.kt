package com.ky.gamesdk.internal.api

/**
 * The body of every platform API answer: code 0 is success, any other code a refusal with its
 * message.
 */
data class ApiResponse<T>(val code: Int, val message: String, val data: T?) {

    /**
     * The code is checked first, so a refusal that still carries data is an Error.
     */
    fun toResult(): ApiResult<T> = when {
        code != 0 -> ApiResult.Error(message, code)
        // A code of 0 with no data, as for Void bodies, becomes Nil rather than Success.
        data == null -> ApiResult.Nil
        else -> ApiResult.Success(data)
    }
}

/**
 * Outcome of an API call. Not sealed: callers handle only the cases they care about.
 */
abstract class ApiResult<out T> {

    class Success<out T>(val data: T) : ApiResult<T>()

    /**
     * code is -1 when the failure did not come from the server.
     */
    class Error(val error: String, val code: Int = -1) : ApiResult<Nothing>()

    /**
     * A success without data.
     */
    object Nil : ApiResult<Nothing>()
}
