/*
 * Immutable record of one ranking entry: credis, headImg, name and stuId.
 */
package com.caldalix.sunseducation.bean

data class RankingUser(
    val credis: String,
    val headImg: String,
    val name: String,
    val stuId: String
)
