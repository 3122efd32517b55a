package com.caldalix.sunseducation.bean

/**
 * eventBus 发送实体类
 */
class MessageEvent(var type: Int){
    /**
     * Codes must stay distinct; a reused number makes two events indistinguishable by type.
     */
    companion object {

         val MSG_ERROE_BOOK: Int = 1//错题本刷新
         val MSG_SCHEDULE_VIDEO_MORE: Int = 2//训练视频更多
         /**
          * 100 sits apart from the small sequential codes; 13 and 14 are not assigned.
          */
         val MSG_PUSH_LIVE: Int = 100//直播列表
         val MSG_PAGER_COLLECTLIST_REFRESH: Int = 3//卷库收藏卷
         val MSG_REFLEC_LIST_REFRESH: Int = 4//反思列表
         val MSG_USER_INFO_MODIFY: Int = 5//用户信息修改
         val MSG_EXIT: Int = 6//退出登录
         val REFRESH_QUESTION_LEVEL: Int = 7//进入答题界面，刷新2级章节
         val ACTION_NOTIFICATION_OPENED = 8//推送点击后跳转
         val ACTION_REGISTRATION_ID = 9//极光id
         val MSG_PAGER_CHANGE_SHOW: Int = 10//首页标志显示隐藏
         val MSG_MY: Int = 11//标记已读个人消息
         val JPUSH_MSG_NOTICE_NUM = 12//极光消息数  本地保存
         val MSG_ERROR_LIST_REFRESH = 15//错题解析刷新
    }
}
