/*
 * Holds the signed-in user's profile as one shared, mutable object with a nested ranking record.
 * The instance is created eagerly, and getInstance makes a new one only if it is null.
 */
package com.caldalix.sunseducation.bean

class User {

    var userid = ""
    var userName = ""
    var studentID = ""
    var email = ""
    var phone = ""
    var remarks = ""
    var headImg = ""
    var messageNum = 0
    var headerImgUrl = ""
    var credis = ""
    var stepCode = ""
    var ranking: PaiHang? = null
    var waterDropNumber = 0

    class PaiHang {
        var stuId = ""
        var name = ""
        var credis = ""
        var headImg = ""
        var ranking = "0"
    }

    companion object {
        private var instance: User? = User()

        /**
         * Synchronizing the null check and the creation means concurrent callers cannot end up
         * with two different User objects.
         */
        @Synchronized
        fun getInstance(): User {
            if (null == instance) {
                instance = User()
            }
            return instance as User
        }
    }
}
