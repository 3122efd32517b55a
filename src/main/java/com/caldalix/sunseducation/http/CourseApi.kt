/*
 * Declares the Retrofit endpoints for course answers, items, teaching lists, videos, tests and
 * answer submission, and CourseService supplies the proxy bound to one of two base URLs. GET
 * methods send their arguments as query parameters. The POST methods send them as form fields
 * because of @FormUrlEncoded. All but getCourseGetTiByIds and getOneHomeWorkList default the user
 * id to getUserId(), evaluated on each Kotlin call, so callers normally omit it. Each method
 * returns an unexecuted Call that the caller must run with execute or enqueue.
 */
package com.caldalix.sunseducation.http

import com.google.gson.JsonObject
import com.caldalix.sunseducation.bean.BaseResponse1

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CourseApi {
     /**
      * Here the default user id goes out under the query name studentId rather than userid.
      */
     @GET("course/getAnswerList")
     fun getAnswerList(
          @Query("courseId") courseId: String,
          @Query("gradeId") gradeId: String,
          @Query("kjCode") kjCode: String,
          @Query("itemCode") itemCode: String,
          @Query("studentId") studentId: String = getUserId()
     ): Call<AnswerListResponse>

     /**
      * tids is one query value, so any several ids must already be joined into this string by the
      * caller.
      */
     @GET("course/getTiByIds")
     fun getCourseGetTiByIds(@Query("tids") tids:String): Call<TestListResponse>

     @GET("course/getItemInfo")
     fun getCourseItemInfo(
          @Query("cid") cid:String,
          @Query("kjCode") kjCode:String,
          @Query("gradeId") gradeId:String,
          @Query("userid") userid:String = getUserId()):Call<ItemInfoResponse>

     /**
      * userid has no default and must be passed, the cid argument is sent as courseId, and the
      * reply parses into BaseResponse1 rather than a typed response.
      */
     @GET("course/oneToOneHomeworkList")
     fun getOneHomeWorkList(
          @Query("userid") userid:String,
          @Query("courseId") cid:String,
          @Query("gradeId") gradeId:String):Call<BaseResponse1>

     @GET("course/teachlist")
     fun getCourseTeachList(
          @Query("cid") cid:String,
          @Query("gradeId") gradeId:String,
          @Query("shiftId") shiftId:String,
          @Query("userid") userid:String = getUserId()):Call<TeachListResponse>

     /**
      * tid and type select the list; getCourseTestList below takes the same arguments against
      * getTestList.
      */
     @GET("course/getVideoList")
     fun getCourseVideoList(
          @Query("tid") tid:String,
          @Query("type") type:String,
          @Query("userid") userid:String = getUserId()):Call<CourceVideoResponse>

     @GET("course/getTestList")
     fun getCourseTestList(
          @Query("tid") tid:String,
          @Query("type") type:String,
          @Query("userid") userid:String = getUserId()):Call<TestListResponse>

     /**
      * Despite its get prefix, this posts a viewing record, and the reply stays a raw JsonObject
      * instead of a typed response.
      */
     @FormUrlEncoded
     @POST("course/saveVideoRecord")
     fun getCourseSaveVideoRecord(
          @Field("cid") cid:String,
          @Field("courseId") courseId:String,
          @Field("videoId") videoId:String,
          @Field("itemCode") itemcode:String,
          @Field("planId") planId:String,
          @Field("gradeId") gradeId:String,
          @Field("userid") userid:String = getUserId()):Call<JsonObject>

     /**
      * curentTestNum is an Int that Retrofit writes into the form body as its string form.
      */
     @FormUrlEncoded
     @POST("course/uploadAnswer")
     fun getCourseUploadAnswer(
          @Field("cid") cid:String,
          @Field("courseId") courseId:String,
          @Field("tid") tid:String,
          @Field("itemCode") itemCode:String,
          @Field("planId") planId:String,
          @Field("curentTestNum") curentTestNum:Int,
          @Field("answerImg") answerImg:String,
          @Field("userid") userid:String = getUserId()):Call<BaseResponse>

     /**
      * Submits one answer for test tid; score_type keeps the snake_case field name exactly as
      * written.
      */
     @FormUrlEncoded
     @POST("course/submitAnswer")
     fun getCourseSubmitAnswer(
          @Field("cid") cid:String,
          @Field("courseId") courseId:String,
          @Field("tid") tid:String,
          @Field("answer") answer:String,
          @Field("answerImg") answerImg:String,
          @Field("curentTestNum") curentTestNum:Int,
          @Field("itemCode") itemCode:String,
          @Field("planId") planId:String,
          @Field("gradeId") gradeId:String,
          @Field("score_type") score_type:String,
          @Field("userid") userid:String = getUserId()):Call<BaseResponse>

     /**
      * isPush goes out as the text true or false, and answerArray is a single string, so several
      * answers must already be serialized into it.
      */
     @FormUrlEncoded
     @POST("course/submitMultiAnswer")
     fun getCourseSubmitMultiAnswer(
          @Field("cid") cid:String,
          @Field("courseId") courseId:String,
          @Field("itemCode") itemCode:String,
          @Field("planId") planId:String,
          @Field("answerArray") answerArray:String,
          @Field("isPush") isPush:Boolean,
          @Field("gradeId") gradeId:String,
          @Field("score_type") score_type:String,
          @Field("userid") userid:String = getUserId()):Call<BaseResponse>
}
