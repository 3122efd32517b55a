/*
 * Pairs a userid with an uploaded image name; both default to empty.
 */
package com.caldalix.sunseducation.bean

class UploadImg {
    var userid=""
    var headimg=""//上传的图片名称
}
