package com.caldalix.sunseducation.ui.main

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderBoardJobTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    @Test
    fun leaderboardShowsTheRankingOrderAndThePupilsOwnPlace() {
        val board = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        val rows = board.findViewById<RecyclerView>(R.id.recycleview)
        TestSupport.waitFor("the ranking") { rows.childCount == 3 }
        // the first three show medals instead of their number
        assertEquals(listOf("王大力", "320", "积分", "张小明", "150", "积分", "李小红", "40", "积分"), TestSupport.texts(rows))
        assertEquals(listOf("2", "张小明", "150"), listOf(R.id.tv_ranking, R.id.tv_user_name, R.id.tv_count).map {
            board.findViewById<TextView>(it).text.toString() })
    }
}
