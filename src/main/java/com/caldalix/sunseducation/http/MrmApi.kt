/*
 * Retrofit endpoint declarations that return raw Gson JsonObject calls, leaving parsing of each
 * reply to the caller. GET methods send their arguments as query parameters. POST methods are
 * form-encoded, and each @Field becomes one form field. A parameter with a default of an empty
 * string is still sent when the caller leaves it out, as the name with an empty value, because
 * Retrofit drops only null values.
 */
package com.caldalix.sunseducation.http

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The name on the wire comes from each annotation, not from the Kotlin parameter. For example,
 * getLearnPlaza sends its studentId argument as userid, while most of the question and square
 * calls use studentId. UPImg gives defaults only to its first three fields, so shiftId and
 * subjectId must be passed by name, or all five must be given in order. LearnPlazaVideoDetail has
 * no default for page, so every caller must supply it.
 */
interface  MrmApi {
    /**
     * 首页直播列表
     */
    @GET("live/index")
    fun getZhiBoList(
        @Query("studentId") studentId: String = "",
    ): Call<JsonObject>

    /**
     * 课程申请
     */
    @GET("square/buyCate")
    fun BuyCate(
        @Query("studentId") studentId: String = "",
        @Query("cateId") cateId: String = "",
    ): Call<JsonObject>

    /**
     * 检查分值是否满足
     */
    @GET("question/checkScoreEnough")
    fun CheckJifen(
        @Query("studentId") studentId: String = "",
        @Query("shiftId") shiftId: String = "",
        @Query("subjectId") subjectId: String = "",
    ): Call<JsonObject>

    /**
     * 文化广场
     */
    @GET("square/points/getCates")
    fun getLearnPlaza(
        @Query("userid") studentId: String = "",
    ): Call<JsonObject>


    /***
     * 查询课程和视频学习记录
     */
    @GET("square/byCate")
    fun LearnPlazaVideoDetail(
        @Query("studentId") studentId: String = "",
        @Query("cateId") cateId: String = "",
        @Query("page") page: Int,
    ): Call<JsonObject>

    /**
     * 获取提问列表
     */
    @GET("question/subList")
    fun TiWenList(
        @Query("studentId") studentId: String = "",
    ): Call<JsonObject>

    /**
     * 获取提问老师列表
     */
    @GET("question/questionList")
    fun TiWenRightList(
        @Query("studentId") studentId: String = "",
        @Query("teacherId") teacherId: String = "",
    ): Call<JsonObject>

    /**
     * 提交问题
     */
    @FormUrlEncoded
    @POST("question/ask")
    fun UPImg(
        @Field("studentId") studentId: String = "",
        @Field("teacherId") teacherId: String = "",
        @Field("questionImg") questionImg: String = "",
        @Field("shiftId") shiftId: String,
        @Field("subjectId") subjectId: String,): Call<JsonObject>

    /***
     * 一对一作业
     */
    @FormUrlEncoded
    @POST("course/oneToOneHomeworkSubmit")
    fun OneUP(
        @Field("userid") userid: String,
        @Field("teacherId") teacherId: String,
        @Field("gradeId") gradeId: String,
        @Field("userName") userName: String,
        @Field("answerImg") answerImg: String,
        @Field("subjectId") subjectId: String,
        @Field("submitTime") submitTime: String,
    ): Call<JsonObject>

    /***
     * 增加积分
     */
    @FormUrlEncoded
    @POST("course/saveSquareRecord")
    fun ADDXXGCJiFen(
        @Field("userid") userid: String,
        @Field("cateId") cateId: String,
        @Field("videoId") videoId: String,
    ): Call<JsonObject>

    /***
     * 直播间增加积分
     */
    @FormUrlEncoded
    @POST("live/saveLiveCredis")
    fun ADDLiveJiFen(
        @Field("userid") userid: String,
        @Field("type") type: String,
        @Field("meetingId") meetingId: String,
    ): Call<JsonObject>

    /***
     * 提交作业
     */
    @FormUrlEncoded
    @POST("course/submitZuoye")
    fun UPZuoye(
        @Field("userid") userid: String,
        @Field("cid") cid: String,
        @Field("courseId") courseId: String,
        @Field("answerImg") answerImg: String,
        @Field("planId") planId: String,
        @Field("gradeId") gradeId: String,
    ): Call<JsonObject>


    /***
     * 获取作业信息
     */
    @GET("course/oneToOneHomeworkList")
    fun getoneToOneHomeworkList(
        @Query("userid") userid: String,
        @Query("teacherId") teacherId: String,
        @Query("gradeId") gradeId: String,
    ): Call<JsonObject>


}
