/*
 * Immutable page of RankingUser entries with one Mine entry, page and pagecount.
 */
package com.caldalix.sunseducation.bean

data class Ranking(
        val list: List<RankingUser>,
        val mine: Mine,
        val page: Int,
        val pagecount: Int
)
