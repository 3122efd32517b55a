/*
 * Declares the Retrofit GET endpoints for test papers: class and course types, a paged course
 * list, collect toggling and course details. TestPagerService creates the proxy, and each Call
 * stays unsent until executed. Omitted userid values come from getUserId() at call time.
 */
package com.caldalix.sunseducation.http

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TestPaperApi {
    @GET("testPaper/getClassType")
    fun getTestPagerClassType(@Query("subjectId") subjectId: String): Call<ClassResponse>

    @GET("testPaper/getCourseType")
    fun getTestPagerCourseType(): Call<ClassResponse>

    @GET("testPaper/testPaperCourses")
    fun getTestPagerCourses(
        @Query("type") type: Int,
        @Query("courseType") courseType: String,
        @Query("classType") classType: String,
        @Query("pagesize") pagesize: Int,
        @Query("page") page: Int,
        @Query("userid") userid: String = getUserId()
    ): Call<CoursesResponse>

    /**
     * add is sent as the text true or false.
     */
    @GET("testPaper/changeCollect")
    fun getTestPagerChangeCollect(
        @Query("cid") cid: String,
        @Query("add") add: Boolean,
        @Query("userid") userid: String = getUserId()
    ): Call<BaseResponse>

    @GET("testPaper/testPaperCoursesDetail")
    fun getTestPagerCourseDetail(
        @Query("cid") cid: String,
        @Query("userid") userid: String = getUserId()
    ): Call<CoursesDetailResponse>

}
