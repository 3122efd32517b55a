/*
 * Six read-only string fields, each initialised to an empty string.
 */
package com.caldalix.sunseducation.bean

class ShiJuanList {
   val id=""
   val addtime=""
   val title=""
   val videoTimeLength=""
   val video=""
   val url=""
}
