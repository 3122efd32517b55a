package com.caldalix.sunseducation.bean

/**
 * 类的描述和作用：每一个试题（包含选择题以及主观题）的类
 */
class TestList {
    var isOverAnswer=false//是否已答
    var selectAnswer=""//保存的答案
    var iscorrection=false//是否已批改
    var isParse=false//是否已解析
    var answer="" //答案编号
    var tiIndex=0    //每一道题的下标
    var tid="" //当前选择题的id值
    var title=""//当前选择题题目
    var tType=""//题目类型
    var answerUrl=""//答案地址
    var weikeUrl=""//微课地址
    var checkedUrl=""//已批改图片地址
    /**
     * Null until set. Each option is an untyped map, so callers must cast its values.
     */
    var options:List<Map<String,Any>>?=null//选项列表
}
