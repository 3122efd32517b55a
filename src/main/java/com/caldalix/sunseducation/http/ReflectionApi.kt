/*
 * Declares the Retrofit endpoints for reflection data: courses, disciplines, classes, paged
 * problem lists, problem details, wrong-question parsing and a per-user course lookup.
 * ReflectionService turns it into a proxy. Each method returns an unsent Call that the caller must
 * execute or enqueue. When the caller omits the user id, the Kotlin default calls getUserId() at
 * call time.
 */
package com.caldalix.sunseducation.http

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ReflectionApi {

    /**
     * The userid default is evaluated on each call, so it follows whatever User currently holds
     * and throws if that id is null.
     */
    @GET("reflection/course")
    fun getReflCourse(
        @Query("disciplineId") disciplineId: String,
        @Query("userId") userid: String = getUserId()
    ): Call<DisciplineResponse>


    @GET("reflection/discipline")
    fun getReflDiscipline(
        @Query("userId") userid: String = getUserId()
    ): Call<DisciplineResponse>

    @GET("reflection/disciplineclass")
    fun getReflDisciplineClass(
        @Query("courseId") courseId: String,
        @Query("disciplineId") disciplineId: String,
        @Query("userId") userid: String = getUserId()
    ): Call<DisciplineResponse>

    @GET("reflection/problemlist")
    fun getReflProblemList(
        @Query("disciplineClassId") disciplineClassId: String,
        @Query("courseId") courseId: String,
        @Query("page") page: Int,
        @Query("pagesize") pagesize: Int,
        @Query("userId") userid: String = getUserId()
    ): Call<ProblemResponse>

    /**
     * This is the only endpoint here that sends no user id.
     */
    @GET("reflection/problemDetails")
    fun getReflProblemDetail(
        @Query("problemId") problemId: String,
        @Query("wrongCode") wrongCode: String
    ): Call<ProblemDetailResponse>

    @FormUrlEncoded
    @POST("reflection/Wrongtopicparsing")
    fun getReflWrongtopicparsing(
        @Field("cid") cid: String,
        @Field("courseId") courseId: String,
        @Field("tid") tid: String,
        @Field("answer") answer: String,
        @Field("answerImg") answerImg: String,
        @Field("item") item: String,
        @Field("userid") userid: String = getUserId()
    ): Call<WrongtopicparsingResponse>

    @GET("reflection/getReflectionByUserAndCourse")
    fun getReflectionByUserAndCourse(
        @Query("subjectId") subjectId: String,
        @Query("cid") cid: String,
        @Query("kjCode") kjCode: String,
        @Query("userid") userid: String = getUserId()
    ): Call<ReflecDataResponse>


}
