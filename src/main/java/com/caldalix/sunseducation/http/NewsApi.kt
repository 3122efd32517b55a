/*
 * Retrofit declarations for the home page and news endpoints, parsed straight into typed response
 * classes. Each userid default calls getUserId() when the call is made, so a call that omits the
 * argument sends whichever user is current at that moment. changeNewsStatus sends that value under
 * the query name userId, where the other methods use userid.
 */
package com.caldalix.sunseducation.http

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NewsApi {

    /**
     * 首页信息
     */
    @GET("index/index")
    fun getIndexIndex(@Query("userid") userid: String = getUserId()): Call<IndexBaseResponse>

    /**
     * 新闻动态文字列表
     */
    @GET("news/list")
    fun getNewsList(
        @Query("pagesize") pagesize: Int,
        @Query("page") page: Int,
        @Query("userid") userid: String = getUserId()
    ): Call<NewSBaseResponse>


    /**
     * 关于我们
     */
    @GET("news/aboutus")
    fun getNewsAbout(): Call<AboutResonse>


    /**
     * 新闻动态视频列表
     */
    @GET("news/videolist")
    fun getNewsVideoList(
        @Query("pagesize") pagesize: Int,
        @Query("page") page: Int,
        @Query("cateid") cateid: Int,
        @Query("userid") userid: String = getUserId()
    ): Call<NewSBaseResponse>

    /**
     * 用户通知点击标记已读
     */
    @GET("news/changeNewsStatus")
    fun changeNewsStatus(
        @Query("messageId") messageId: String,
        @Query("userId") userid: String = getUserId()
    ): Call<BaseResponse>

}
