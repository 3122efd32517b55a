/*
 * Immutable record of one user's stuId, name, headImg, credis and ranking.
 */
package com.caldalix.sunseducation.bean

data class Mine(
        val credis: String,
        val headImg: String,
        val name: String,
        val ranking: Int,
        val stuId: String
)
