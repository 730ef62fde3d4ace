package taldarel.networking

import android.os.Handler
import android.os.Looper
import com.taldarel.ptd.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import taldarel.App
import taldarel.store.JWTToken

object NetworkProvider {

    // Every call carries the signed-in user's token
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer ${JWTToken(App.appContext).token}")
                        .build()
                )
            }
            .build()
    }

    fun ptdApi(): PtdAPI = Retrofit.Builder()
        .baseUrl(App.appContext.getString(R.string.base_url))
        .client(client)
        // Callbacks on the main thread, where LiveData is set
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PtdAPI::class.java)
}
