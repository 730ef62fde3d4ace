package taldarel.networking

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.Dashboard
import taldarel.model.Message
import taldarel.model.MessengerChannel
import taldarel.model.Schedule
import taldarel.model.User
import taldarel.model.Workout

interface PtdAPI {

    @GET("dashboard")
    fun getDashboard(
        @Query("trainer") trainer: Int?,
        @Query("client") client: Int?,
        @Query("date") date: String
    ): Call<Dashboard>

    @GET("messages/unread")
    fun getUnreadMessageCount(): Call<Int>

    @POST("schedule/{id}/checkin")
    fun scheduleEventCheckin(
        @Path("id") scheduledEventId: Int,
        @Query("trainer") trainerId: Int?,
        @Query("client") clientId: Int?,
        @Query("checked_in_as") checkedInAs: String
    ): Call<ResponseBody>

    @POST("schedule/{id}/move")
    fun scheduleMoveClientEvent(
        @Path("id") scheduledEventId: Int,
        @Query("trainer") trainerId: Int?,
        @Query("client") clientId: Int?,
        @Query("date") date: String
    ): Call<ResponseBody>

    @DELETE("schedule/{id}")
    fun scheduleDeleteClientEvent(
        @Path("id") scheduledEventId: Int,
        @Query("trainer") trainerId: Int?,
        @Query("client") clientId: Int?
    ): Call<ResponseBody>

    @GET("schedule")
    fun getSchedule(
        @Query("trainer") trainer: Int?,
        @Query("client") client: Int?,
        @Query("from") from: String,
        @Query("to") to: String
    ): Call<Schedule>

    @GET("assessments/{id}")
    fun getAssessment(@Path("id") id: Int, @Query("trainer") trainer: Int?, @Query("client") client: Int?): Call<Assessment>

    @GET("workouts/{id}")
    fun getWorkout(@Path("id") id: Int, @Query("trainer") trainer: Int?, @Query("client") client: Int?): Call<Workout>

    @GET("forms/{id}")
    fun getForm(@Path("id") id: Int, @Query("trainer") trainer: Int?, @Query("client") client: Int?): Call<AdminForm>

    @GET("assessments")
    fun getAssessments(@Query("trainer") trainer: Int?, @Query("client") client: Int?): Call<List<Assessment>>

    @Multipart
    @POST("assessments/tests/{testId}/sheets/{sheetId}/video")
    fun uploadAssessmentVideo(
        @Path("testId") testId: String,
        @Path("sheetId") sheetId: String,
        @Query("trainer") trainer: Int?,
        @Query("client") client: Int?,
        @Part video: MultipartBody.Part
    ): Call<ResponseBody>

    @GET("forms")
    fun getForms(@Query("trainer") trainer: Int?, @Query("client") client: Int?): Call<List<AdminForm>>

    // The signed-in user's profile image; answers the updated user
    @Multipart
    @POST("users/image")
    fun uploadProfileImage(@Part image: MultipartBody.Part, @Part("type") type: RequestBody): Call<User>

    @GET("clients")
    fun getClients(@Query("trainer") trainer: Int?): Call<List<User>>

    @GET("channels")
    fun getChannels(): Call<List<MessengerChannel>>

    // The channel's messages; the server marks them read for the signed-in user
    @GET("channels/{id}/messages")
    fun getMessages(@Path("id") channelId: Int): Call<List<Message>>

    @FormUrlEncoded
    @POST("channels/{id}/messages")
    fun sendMessage(@Path("id") channelId: Int, @Field("text") text: String): Call<Message>

    @Multipart
    @POST("channels/{id}/videos")
    fun sendVideoMessage(@Path("id") channelId: Int, @Part video: MultipartBody.Part): Call<Message>
}
