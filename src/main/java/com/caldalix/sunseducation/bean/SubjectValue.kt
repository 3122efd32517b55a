package com.caldalix.sunseducation.bean

/**
 * 类的描述和作用：保存的课程内容，考试提交答案使用
 */
class SubjectValue {
    /**
     * Starts at 0, which is the first question's index.
     */
    var curentTestNum=0//当前选择题的下标值
    var answer=""//当前选择题的答案
    var tid=""//当前选择题的id值
    var answerImg=""//当前选择题的图片
}
