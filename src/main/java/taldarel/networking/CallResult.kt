package taldarel.networking

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues the call and reports its body, or why there is none, as DashboardViewModel's callbacks do.
 */
fun <T> Call<T>.enqueueResult(complete: (Result<T>) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                complete(Result.success(body))
            } else {
                complete(Result.failure(Exception(response.message())))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            complete(Result.failure(t))
        }
    })
}
