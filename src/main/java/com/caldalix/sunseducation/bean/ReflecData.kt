/*
 * Holds a result flag plus three nullable sections: subject, course and kejiang. Each section
 * pairs a selected id (subjectId, courseId or kjCode) with a list of id and name entries, and
 * kejiang entries also carry a page string. Every field except result starts as null, so callers
 * must check each level before reading it.
 */
package com.caldalix.sunseducation.bean

class ReflecData {
    var result: Boolean = false
    var subject: SubjectBean? = null
    var course: CourseBean? = null
    var kejiang: KejiangBean? = null

    class SubjectBean {
        var subjectId: String? = null
        var list: List<ListBean>? = null

        class ListBean {
            var discipline: String? = null
            var disciplineId: String? = null
        }
    }

    class CourseBean {
        var courseId: String? = null
        var list: List<ListBeanX>? = null

        class ListBeanX {
            var courseName: String? = null
            var courseId: String? = null
        }
    }

    class KejiangBean {
        var kjCode: String? = null
        var list: List<ListBeanXX>? = null

        class ListBeanXX {
            var disciplineClassId: String? = null
            var disciplineClassName: String? = null
            var disciplineClasspage: String? = null
        }
    }
}
