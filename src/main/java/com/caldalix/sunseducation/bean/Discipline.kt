/*
 * Plain record with string identifiers and names defaulting to empty, plus disciplineClasspage
 * starting at zero.
 */
package com.caldalix.sunseducation.bean

/**
 * 学科
 */
class Discipline{

    var disciplineClasspage = 0
    var courseId: String = ""
    var disciplineId: String = ""
    var disciplineClassName: String = ""
    var discipline: String = ""
    var disciplineClassId: String = ""
    var courseName: String = ""
}
