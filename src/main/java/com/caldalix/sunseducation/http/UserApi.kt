/*
 * Declares the Retrofit endpoints the app uses for account, profile, course, report, version, push
 * and ranking requests, each resolved against the Retrofit instance's base URL. Each method
 * returns an unexecuted Call, so the caller decides whether to run it synchronously or enqueue it.
 * The two POST methods are form-encoded and send @Field values, while every GET sends @Query
 * parameters. The response types extend BaseResponse and carry a typed data field, except
 * Choice_YuMing, which asks for the body as a plain String.
 */
package com.caldalix.sunseducation.http

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most methods end with a userid parameter that defaults to getUserId(). Kotlin evaluates that
 * default on every call where it is left out, so the request carries the id current at that
 * moment. Callers can still pass an explicit id. getReport is different: it takes studentId and
 * has no userid default.
 */
interface UserApi {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login")
    fun getUserLogin(@Field("username") username: String, @Field("password") password: String): Call<UserBaseResponse>

    /**
     * 获取用户信息
     */
    @GET("user/info")
    fun getUserInfo(@Query("userid") userid: String = getUserId()): Call<UserBaseResponse>

    /**
     * 上传头像
     */
    @FormUrlEncoded
    @POST("user/headimg")
    fun getUserHeadImg(@Field("headimg") headimg: String, @Field("userid") userid: String = getUserId()): Call<UserBaseResponse>

    /**
     * 修改用户信息
     */
    @GET("user/editinfo")
    fun getUserEditInfo(@Query("nickName") nickName: String, @Query("email") email: String,
                        @Query("remarks") remarks: String, @Query("userid") userid: String = getUserId()):
            Call<BaseResponse>

    /**
     * 修改密码
     */
    @GET("user/editpwd")
    fun getUserEditPwd(@Query("oldpwd") oldpwd: String, @Query("newpwd") newpwd: String,
                       @Query("userid") userid: String = getUserId()):
            Call<UserBaseResponse>

    /**
     * 获取用户的课程列表
     */
    @GET("user/courselist")
    fun getUserCourseList(@Query("pagesize") pagesize: Int, @Query("page") page: Int,
                          @Query("type") type: Int, @Query("userid") userid: String = getUserId()):
            Call<ScheduleResponse>

    /**
     * 获取报告
     */
    @GET("user/getReport")
    fun getReport(@Query("courseId") courseId: String, @Query("kjCode") kjCode: String,
                  @Query("gradeId") gradeId: String, @Query("studentId") studentId: String):
            Call<UserReportResponse>

    /**
     * 获取版本信息
     */
    @GET("user/version")
    fun getUserVersion(@Query("type") type: Int, @Query("version") version: String):
            Call<VersionResponse>

    /**
     * 获取二维码地址
     */
    @GET("course/getPathByVid")
    fun getErWeiMaUrl(@Query("vId") vid: String = ""):
            Call<EVMresponse>

    /**
     * 改变用户登录状态
     */
    @GET("user/changeLogin")
    fun changeLogin(@Query("status") status: Int, @Query("pushCode") pushCode: String,
                    @Query("userid") userid: String = getUserId()):
            Call<BaseResponse>

    /**
     * 查询域名
     */
    @GET("index/queryAPIDirectionForAndroid")
    fun Choice_YuMing():
            Call<String>

    /**
     * 保存推送码
     */
    @GET("user/savePushCode")
    fun getSavePushCode(@Query("pushCode") pushCode: String, @Query("type") type: Int,
                        @Query("userid") userid: String = getUserId()):
            Call<PushCodeResponse>

    /**
     * 提交意见反馈
     */
    @GET("user/submitOpinion")
    fun getSubmitOpinion(@Query("optionTitle") optionTitle: String,
                         @Query("optionContent") optionContent: String,
                         @Query("userid") userid: String = getUserId()):
            Call<BaseResponse>

    /**
     * 排行榜
     */
    @GET("user/getRanking")
    fun getRanking(@Query("pagesize") pagesize: Int,
                   @Query("page") page: Int,
                   @Query("userid") userid: String = getUserId()):
            Call<RankingResponse>
}
