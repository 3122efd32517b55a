// Stand-in for the app's server: the state loaded from seed.json and what each endpoint does with it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final long now = System.currentTimeMillis() / 1000;
    JsonObject set;
    final Map<String, JsonObject> users = new LinkedHashMap<>(), subjects = new LinkedHashMap<>(), teachers = new LinkedHashMap<>(),
            courses = new LinkedHashMap<>(), stages = new LinkedHashMap<>(), items = new LinkedHashMap<>(), questions = new LinkedHashMap<>(),
            videos = new LinkedHashMap<>(), cates = new LinkedHashMap<>(), plazaVideos = new LinkedHashMap<>(), lives = new LinkedHashMap<>(),
            papers = new LinkedHashMap<>(), paperVideos = new LinkedHashMap<>(), news = new LinkedHashMap<>();
    final Map<String, String> parent = new HashMap<>();      // stage->course, item->stage, question->item, video->stage/cate/paper
    final Map<String, JsonObject> answers = new LinkedHashMap<>(); // "user|tid" -> answer record
    final List<JsonObject> errors = new ArrayList<>();       // error book (reflection) entries
    final Set<String> flags = new HashSet<>();               // points earned, purchases, collects, news read
    final Map<String, JsonArray> threads = new LinkedHashMap<>(); // "user|teacher" -> question thread
    final Map<String, String> homework = new HashMap<>();    // "user|stage" -> uploaded homework URL
    final Map<String, String> pushCodes = new HashMap<>();   // user -> signed-in device
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>(); // uploads, by path
    final Map<String, String> pages = new HashMap<>();
    JsonArray paperClasses, versions, newsVideos, baike;
    int wrongSeq, uploadSeq;
    Map<String, String> p;

    Store(String seedPath) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        set = seed.getAsJsonObject("settings");
        index(seed, "users", "userid", users);
        index(seed, "subjects", "id", subjects);
        index(seed, "teachers", "id", teachers);
        index(seed, "questions", "tid", questions);
        index(seed, "lives", "meetingId", lives);
        index(seed, "news", "nid", news);
        for (JsonObject c : index(seed, "courses", "cid", courses)) {
            c.addProperty("startdate", day(now + n(c, "startDays") * 86400L));
            c.addProperty("enddate", day(now + n(c, "endDays") * 86400L));
            for (JsonObject st : list(c, "stages")) {
                put(stages, st, "tid", s(c, "cid"));
                for (JsonObject v : list(st, "videos")) put(videos, v, "id", s(st, "tid"));
                for (JsonObject it : list(st, "items")) {
                    put(items, it, "code", s(st, "tid"));
                    for (JsonElement q : arr(it, "questions")) parent.put(q.getAsString(), s(it, "code"));
                }
            }
        }
        for (JsonObject c : index(seed, "plaza", "cateId", cates)) for (JsonObject v : list(c, "videos")) put(plazaVideos, v, "id", s(c, "cateId"));
        for (JsonObject pa : index(seed, "papers", "cid", papers)) for (JsonObject v : list(pa, "videos")) put(paperVideos, v, "classId", s(pa, "cid"));
        for (JsonObject l : lives.values()) {
            l.addProperty("begin", now + n(l, "beginOffset"));
            l.addProperty("end", now + n(l, "endOffset"));
        }
        for (JsonObject m : news.values()) m.addProperty("time", now + n(m, "addDays") * 86400L);
        paperClasses = arr(seed, "paperClasses");
        versions = arr(seed, "versions");
        newsVideos = arr(seed, "newsVideos");
        baike = arr(seed, "baike");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) pages.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : arr(seed, "purchases")) flags.add("buy|" + e.getAsString());
        for (JsonElement e : arr(seed, "read")) flags.add("read|" + e.getAsString());
        for (JsonObject h : list(seed, "homework")) homework.put(s(h, "userId") + "|" + s(h, "tid"), s(h, "img"));
        for (JsonObject t : list(seed, "threads")) {
            JsonArray msgs = new JsonArray();
            for (JsonObject m : list(t, "messages")) {
                m.addProperty("time", now - n(m, "minutesAgo") * 60L);
                msgs.add(m);
            }
            threads.put(s(t, "userId") + "|" + s(t, "teacherId"), msgs);
        }
        for (JsonObject a : list(seed, "answers"))   // graded like submitted ones: wrong ones become error entries w1, w2, ...
            record(users.get(s(a, "userId")), questions.get(s(a, "tid")), s(a, "answer"), "", now - n(a, "daysAgo") * 86400L);
    }

    /** Runs one endpoint; null when the route is unknown. */
    Object call(String route, Map<String, String> params) {
        p = params;
        JsonObject u = users.get(v("userid"));
        switch (route) {
            case "GET index/queryAPIDirectionForAndroid": return s(set, "apiDirection");
            case "POST user/login": return login();
            case "GET user/info": return u == null ? noUser() : ok("获取成功", userJson(u));
            case "POST user/headimg": return headImg(u);
            case "GET user/editinfo": return editInfo(u);
            case "GET user/editpwd": return editPwd(u);
            case "GET user/courselist": return courseList(u);
            case "GET user/getReport": return report(users.get(v("studentId")));
            case "GET user/version": return version();
            case "GET course/getPathByVid": return pathByVid();
            case "GET user/changeLogin": return changeLogin(u);
            case "GET user/savePushCode": return savePushCode(u);
            case "GET user/submitOpinion": return opinion(u);
            case "GET user/getRanking": return ranking(u);
            case "GET index/index": return index(u);
            case "GET news/list": return newsList(u);
            case "GET news/aboutus": return ok("获取成功", obj("nid", "about", "title", "关于我们", "content", "@/files/page/about.html", "type", "1"));
            case "GET news/videolist": return newsVideoList();
            case "GET news/changeNewsStatus": return newsRead(users.get(v("userId")));
            case "GET course/getAnswerList": return answerList(users.get(v("studentId")));
            case "GET course/getTiByIds": return tiByIds(u);
            case "GET course/getItemInfo": return itemInfo(u);
            case "GET course/oneToOneHomeworkList": return oneToOneList(u);
            case "GET course/teachlist": return teachList(u);
            case "GET course/getVideoList": return videoList();
            case "GET course/getTestList": return testList(u);
            case "POST course/saveVideoRecord": return saveVideoRecord(u);
            case "POST course/uploadAnswer": return submitAnswer(u, "");
            case "POST course/submitAnswer": return submitAnswer(u, v("answer"));
            case "POST course/submitMultiAnswer": return submitMulti(u);
            case "POST course/oneToOneHomeworkSubmit": return oneToOneSubmit(u);
            case "POST course/saveSquareRecord": return squareRecord(u);
            case "POST course/submitZuoye": return submitZuoye(u);
            case "GET live/index": return liveIndex();
            case "POST live/saveLiveCredis": return liveCredis(u);
            case "GET square/buyCate": return buyCate(users.get(v("studentId")));
            case "GET square/points/getCates": return plazaCates(u);
            case "GET square/byCate": return byCate(users.get(v("studentId")));
            case "GET question/checkScoreEnough": return checkScore(users.get(v("studentId")));
            case "GET question/subList": return askTeachers(users.get(v("studentId")));
            case "GET question/questionList": return thread(users.get(v("studentId")));
            case "POST question/ask": return ask(users.get(v("studentId")));
            case "GET reflection/discipline": return reflSubjects(users.get(v("userId")));
            case "GET reflection/course": return reflCourses(users.get(v("userId")), v("disciplineId"));
            case "GET reflection/disciplineclass": return reflClasses(users.get(v("userId")), v("courseId"));
            case "GET reflection/problemlist": return problemList(users.get(v("userId")));
            case "GET reflection/problemDetails": return problemDetail();
            case "POST reflection/Wrongtopicparsing": return correct(u);
            case "GET reflection/getReflectionByUserAndCourse": return reflByCourse(u);
            case "GET testPaper/getCourseType": return paperSubjects();
            case "GET testPaper/getClassType": return paperClasses();
            case "GET testPaper/testPaperCourses": return paperList(u);
            case "GET testPaper/changeCollect": return collect(u);
            case "GET testPaper/testPaperCoursesDetail": return paperDetail(u);
            default: return null;
        }
    }

    // ---- users ----

    Object login() {
        for (JsonObject u : users.values()) {
            if (s(u, "username").equals(v("username")) || s(u, "phone").equals(v("username"))) {
                String pwd;
                try {
                    pwd = new String(Base64.getDecoder().decode(v("password")), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    pwd = null;
                }
                return s(u, "password").equals(pwd) ? ok("登录成功", userJson(u)) : fail("用户名或密码错误");
            }
        }
        return fail("用户名或密码错误");
    }

    JsonObject userJson(JsonObject u) {
        int unread = 0;
        for (JsonObject m : userNews(u)) if (!flags.contains("read|" + s(u, "userid") + "|" + s(m, "nid"))) unread++;
        int pts = n(u, "credis"), level = 10;
        for (JsonElement t : arr(set, "levels")) if (pts >= t.getAsInt()) level++;
        return obj("userid", s(u, "userid"), "userName", s(u, "userName"), "studentID", s(u, "studentID"), "email", s(u, "email"),
                "phone", s(u, "phone"), "remarks", s(u, "remarks"), "headImg", s(u, "headImg"), "headerImgUrl", s(u, "headImg"),
                "messageNum", unread, "credis", String.valueOf(pts), "stepCode", String.valueOf(level), "waterDropNumber", pts,
                "ranking", obj("stuId", s(u, "userid"), "name", s(u, "userName"), "credis", String.valueOf(pts), "headImg", s(u, "headImg"),
                        "ranking", String.valueOf(rankOf(u))));
    }

    Object headImg(JsonObject u) {
        if (u == null) return noUser();
        String url = upload(v("headimg"));
        if (url == null) return fail("图片数据无效");
        u.addProperty("headImg", url);
        return ok("头像修改成功", userJson(u));
    }

    Object editInfo(JsonObject u) {
        if (u == null) return noUser();
        if (v("nickName").isEmpty()) return fail("昵称不能为空");
        u.addProperty("userName", v("nickName"));
        u.addProperty("email", v("email"));
        u.addProperty("remarks", v("remarks"));
        return ok("修改成功", null);
    }

    Object editPwd(JsonObject u) {   // both passwords Base64, as the login sends them
        if (u == null) return noUser();
        try {
            String old = new String(Base64.getDecoder().decode(v("oldpwd")), StandardCharsets.UTF_8);
            String neu = new String(Base64.getDecoder().decode(v("newpwd")), StandardCharsets.UTF_8);
            if (!old.equals(s(u, "password"))) return fail("原密码错误");
            if (neu.isEmpty()) return fail("新密码不能为空");
            u.addProperty("password", neu);
            return ok("密码修改成功", userJson(u));
        } catch (IllegalArgumentException e) {
            return fail("原密码错误");
        }
    }

    Object changeLogin(JsonObject u) {
        if (u == null) return noUser();
        String code = v("pushCode"), id = s(u, "userid");
        if ("1".equals(v("status"))) {
            pushCodes.put(id, code);
            return ok("登录状态已更新", null);
        }
        if (code.equals(pushCodes.get(id))) pushCodes.remove(id);
        return ok("退出登录成功", null);
    }

    Object savePushCode(JsonObject u) {
        if (u == null) return noUser();
        String code = v("pushCode"), id = s(u, "userid");
        if ("2".equals(v("type")) || !pushCodes.containsKey(id)) pushCodes.put(id, code);
        boolean mine = code.equals(pushCodes.get(id));
        return obj("success", true, "msg", mine ? "保存成功" : "账号已在其他设备登录", "data", mine);
    }

    Object opinion(JsonObject u) {
        if (u == null) return noUser();
        if (v("optionContent").trim().isEmpty()) return fail("反馈内容不能为空");
        feedback.add(new String[]{s(u, "userid"), v("optionTitle"), v("optionContent")});
        return ok("提交成功，感谢您的反馈", null);
    }

    List<JsonObject> rankList() {
        List<JsonObject> l = new ArrayList<>(users.values());
        l.sort((a, b) -> n(b, "credis") != n(a, "credis") ? n(b, "credis") - n(a, "credis") : s(a, "userid").compareTo(s(b, "userid")));
        return l;
    }

    int rankOf(JsonObject u) {
        return rankList().indexOf(u) + 1;
    }

    Object ranking(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : rankList())
            rows.add(obj("credis", s(r, "credis"), "headImg", s(r, "headImg"), "name", s(r, "userName"), "stuId", s(r, "userid")));
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("list", slice(rows, page, size), "page", page, "pagecount", pages(rows.size(), size),
                "mine", obj("credis", s(u, "credis"), "headImg", s(u, "headImg"), "name", s(u, "userName"), "ranking", rankOf(u), "stuId", s(u, "userid"))));
    }

    Object version() {
        for (JsonObject ver : list(versions))
            if (s(ver, "type").equals(v("type")) && compareVersions(s(ver, "version"), v("version")) > 0)
                return ok("发现新版本" + s(ver, "version"), obj("url", s(ver, "url"), "isForce", ver.get("isForce").getAsBoolean()));
        return fail("已是最新版本");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    Object pathByVid() {
        String id = v("vId");
        if (videos.containsKey(id) || plazaVideos.containsKey(id) || paperVideos.containsKey(id)) return ok("获取成功", "files/video/" + id + ".mp4");
        for (JsonObject b : list(baike)) if (s(b, "id").equals(id)) return ok("获取成功", "files/video/" + id + ".mp4");
        return fail("视频不存在");
    }

    // ---- courses and home page ----

    List<JsonObject> userCourses(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses.values()) if (arr(c, "users").contains(new JsonPrimitive(s(u, "userid")))) l.add(c);
        return l;
    }

    JsonObject schedule(JsonObject c) {
        JsonObject sub = subjects.get(s(c, "subjectId"));
        List<JsonObject> st = list(c, "stages");
        return obj("cid", s(c, "cid"), "title", s(c, "title"), "subject", s(sub, "name"), "subjectId", s(c, "subjectId"), "subjectName", s(sub, "name"),
                "teacher", s(teachers.get(s(c, "teacherId")), "name"), "address", s(c, "address"), "startdate", s(c, "startdate"),
                "enddate", s(c, "enddate"), "gradeType", n(c, "gradeType"), "gradeId", s(c, "gradeId"), "nianjiId", s(c, "shiftId"),
                "shiftId", s(c, "shiftId"), "planId", st.isEmpty() ? "" : s(st.get(0), "planId"),
                "isDetails", st.isEmpty() && n(c, "gradeType") == 0 ? "0" : "1");
    }

    Object courseList(JsonObject u) {
        if (u == null) return noUser();
        boolean ended = "2".equals(v("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : userCourses(u)) if (n(c, "gradeType") == 0 && (n(c, "endDays") < 0) == ended) rows.add(schedule(c));
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("page", String.valueOf(page), "pagecount", pages(rows.size(), size), "list", slice(rows, page, size)));
    }

    Object index(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> clist = new ArrayList<>(), one = new ArrayList<>(), live = new ArrayList<>(), top = new ArrayList<>(), shi = new ArrayList<>(), bk = new ArrayList<>();
        Set<String> subs = new HashSet<>();
        for (JsonObject c : userCourses(u)) {
            subs.add(s(c, "subjectId"));
            if (n(c, "endDays") < 0) continue;
            clist.add(schedule(c));
            if (n(c, "gradeType") == 1) {
                JsonObject sub = subjects.get(s(c, "subjectId"));
                one.add(obj("teacher", s(teachers.get(s(c, "teacherId")), "name"), "title", s(c, "title"), "studentName", s(u, "userName"),
                        "gradeId", s(c, "gradeId"), "gradeType", "1", "teacherId", s(c, "teacherId"), "subjectId", s(c, "subjectId"), "subjectName", s(sub, "name")));
            }
        }
        for (JsonObject l : lives.values()) {
            if (!subs.contains(s(l, "subjectId")) || liveStatus(l) == 2) continue;
            String teacher = s(teachers.get(s(l, "teacherId")), "name");
            live.add(obj("subject", s(subjects.get(s(l, "subjectId")), "name"), "meetingId", s(l, "meetingId"), "liveTopic", s(l, "topic"),
                    "speaker", teacher, "teacherName", teacher, "liveUrl", liveUrl(l), "liveStatus", liveStatus(l), "validTime", "",
                    "beginTime", s(l, "begin"), "endTime", s(l, "end")));
        }
        for (JsonObject pv : plazaVideos.values()) {
            if (!pv.has("top")) continue;
            JsonObject c = cates.get(parent.get(s(pv, "id")));
            top.add(obj("cateId", s(c, "cateId"), "videoId", s(pv, "id"), "videoName", s(pv, "name"), "videoUrl", plazaSrc(pv),
                    "videoIcon", "@/files/img/plaza_" + s(pv, "id") + ".png", "cateName", s(c, "title")));
        }
        for (JsonObject pa : papers.values())
            shi.add(obj("id", s(pa, "cid"), "addtime", day(now), "title", s(pa, "title"), "videoTimeLength", "", "video", "",
                    "url", "@/files/img/paper_" + s(pa, "cid") + ".png"));
        for (JsonObject b : list(baike))
            bk.add(obj("id", s(b, "id"), "addtime", day(now + n(b, "addDays") * 86400L), "title", s(b, "title"), "videoTimeLength", s(b, "length"),
                    "video", "@/files/video/" + s(b, "id") + ".mp4", "url", "@/files/img/baike_" + s(b, "id") + ".png"));
        return ok("获取成功", obj("clist", clist, "oneToOneList", one, "liveList", live, "topVideoList", top, "shijuanlist", shi, "baikelist", bk));
    }

    JsonObject courseOf(String stageTid) {
        return courses.get(parent.get(stageTid));
    }

    boolean enrolled(JsonObject u, JsonObject c) {
        return u != null && c != null && arr(c, "users").contains(new JsonPrimitive(s(u, "userid")));
    }

    List<String> stageQuestions(JsonObject st) {
        List<String> l = new ArrayList<>();
        for (JsonObject it : list(st, "items")) for (JsonElement q : arr(it, "questions")) l.add(q.getAsString());
        return l;
    }

    Object teachList(JsonObject u) {
        if (u == null) return noUser();
        JsonObject c = courses.get(v("cid"));
        if (c == null) return fail("课程不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : list(c, "stages")) {
            List<String> qs = stageQuestions(st);
            boolean done = !qs.isEmpty();
            for (String q : qs) done &= answers.containsKey(s(u, "userid") + "|" + q);
            String hw = homework.getOrDefault(s(u, "userid") + "|" + s(st, "tid"), "");
            rows.add(obj("cTitle", s(st, "title"), "isComplete", done || (qs.isEmpty() && !hw.isEmpty()) ? 1 : 0, "tid", s(st, "tid"),
                    "answerUrl", hw, "weikeUrl", hw.isEmpty() ? "" : s(st, "feedbackVideo"), "planId", s(st, "planId")));
        }
        return ok("获取成功", obj("title", s(c, "title"), "subject", s(subjects.get(s(c, "subjectId")), "name"), "gradeId", s(c, "gradeId"),
                "subjectId", s(c, "subjectId"), "status", s(c, "status"), "list", rows));
    }

    Object itemInfo(JsonObject u) {
        if (u == null) return noUser();
        JsonObject st = stages.get(v("kjCode"));
        if (st == null) return fail("课讲不存在");
        String hw = homework.getOrDefault(s(u, "userid") + "|" + s(st, "tid"), "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject it : list(st, "items")) {
            String f = s(it, "field");
            boolean photo = f.equals("assignment") && arr(it, "questions").size() == 0;
            boolean details = f.equals("preview") || f.equals("review") ? !stageVideos(st, f).isEmpty() : arr(it, "questions").size() > 0;
            rows.add(obj("item_code", s(it, "code"), "planId", s(st, "planId"), "item_name", s(it, "name"), "itemFieldName", f, "formater", "",
                    "item_alias", s(it, "alias"), "validity", 0, "isDetails", details ? "1" : "0", "answerUrl", photo ? hw : "",
                    "weikeUrl", photo && !hw.isEmpty() ? s(st, "feedbackVideo") : "", "locked", s(it, "locked")));
        }
        return ok("获取成功", rows);
    }

    List<JsonObject> stageVideos(JsonObject st, String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : list(st, "videos")) if (s(v, "type").equals(type)) l.add(v);
        return l;
    }

    Object videoList() {
        JsonObject st = stages.get(v("tid"));
        if (st == null) return fail("课讲不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject vd : stageVideos(st, v("type")))
            rows.add(obj("title", s(vd, "title"), "videoTimeLength", s(vd, "length"), "videoUrl", "@/files/video/" + s(vd, "id") + ".mp4", "tid", s(vd, "id")));
        return ok("获取成功", rows);
    }

    Object saveVideoRecord(JsonObject u) {
        if (u == null) return noUser();
        if (!videos.containsKey(v("videoId"))) return fail("视频不存在");
        return earn(u, "video|" + s(u, "userid") + "|" + v("videoId"), n(set, "videoPoints"), "观看完成");
    }

    Object earn(JsonObject u, String key, int pts, String what) {
        if (!flags.add(key)) return fail("已经获得过该积分");
        addPoints(u, pts);
        return ok(what + "，获得" + pts + "积分", obj("credis", n(u, "credis")));
    }

    void addPoints(JsonObject u, int d) {
        u.addProperty("credis", n(u, "credis") + d);
    }

    Object report(JsonObject u) {
        if (u == null) return noUser();
        JsonObject c = courses.get(v("courseId"));
        if (c == null) return fail("课程不存在");
        int total = 0, done = 0, right = 0, wrong = 0;
        StringBuilder rows = new StringBuilder();
        for (JsonObject st : list(c, "stages")) {
            if (!v("kjCode").isEmpty() && !s(st, "tid").equals(v("kjCode"))) continue;
            for (String q : stageQuestions(st)) {
                JsonObject a = answers.get(s(u, "userid") + "|" + q);
                total++;
                String res = a == null ? "未作答" : !a.has("correct") ? "待批改" : a.get("correct").getAsBoolean() ? "正确" : "错误";
                if (a != null) done++;
                if ("正确".equals(res)) right++;
                if ("错误".equals(res)) wrong++;
                rows.append("<tr><td>").append(s(st, "title")).append("</td><td>").append(plain(s(questions.get(q), "title"))).append("</td><td>").append(res).append("</td></tr>");
            }
        }
        if (done == 0) return obj("success", false, "msg", "暂无学情报告，请先完成答题", "data", "");
        String name = "report-" + s(u, "userid") + "-" + s(c, "cid") + (v("kjCode").isEmpty() ? "" : "-" + v("kjCode"));
        pages.put(name, "<h1>" + s(u, "userName") + " 的学情报告</h1><h2>" + s(c, "title") + "</h2><p>题目 " + total + "，已答 " + done + "，正确 " + right
                + "，错误 " + wrong + "</p><table>" + rows + "</table>");
        return ok("获取成功", "@/files/page/" + name + ".html");
    }

    // ---- questions and answers ----

    JsonObject testJson(JsonObject q, JsonObject u) {
        JsonObject a = u == null ? null : answers.get(s(u, "userid") + "|" + s(q, "tid"));
        return obj("tid", s(q, "tid"), "title", s(q, "title"), "tType", s(q, "tType"), "tiIndex", n(q, "tiIndex"), "options", q.get("options"),
                "answer", s(q, "answer"), "isOverAnswer", a != null, "selectAnswer", s(a, "answer"), "isParse", a != null,
                "iscorrection", a != null && a.has("correct") && a.get("correct").getAsBoolean(), "answerUrl", s(a, "answerUrl"),
                "checkedUrl", s(a, "checkedUrl"), "weikeUrl", s(a, "weikeUrl"));
    }

    Object testList(JsonObject u) {
        if (u == null) return noUser();
        JsonObject st = stages.get(v("tid"));
        if (st == null) return fail("课讲不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject it : list(st, "items"))
            if (s(it, "field").equals(v("type"))) for (JsonElement q : arr(it, "questions")) rows.add(testJson(questions.get(q.getAsString()), u));
        return ok("获取成功", rows);
    }

    Object tiByIds(JsonObject u) {
        String ids;
        try {
            ids = new String(Base64.getDecoder().decode(v("tids")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("题目编号无效");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids.split(",")) if (questions.containsKey(id.trim())) rows.add(testJson(questions.get(id.trim()), u));
        return rows.isEmpty() ? fail("题目不存在") : ok("获取成功", rows);
    }

    Object answerList(JsonObject u) {
        if (u == null) return noUser();
        JsonObject it = items.get(v("itemCode"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement qe : it == null ? new JsonArray() : arr(it, "questions")) {
            JsonObject q = questions.get(qe.getAsString()), a = answers.get(s(u, "userid") + "|" + s(q, "tid"));
            if (a == null) continue;
            List<JsonObject> children = new ArrayList<>();
            if (isCloze(q)) {
                String[] right = s(q, "answer").split(","), got = childAnswers(s(a, "answer"), right.length);
                for (int i = 0; i < right.length; i++)
                    children.add(obj("ack", true, "childSequ", i + 1, "correct", right[i].equals(got[i]), "choiceAnswer", got[i]));
            }
            String stage = parent.get(s(it, "code"));
            rows.add(obj("answerList", children, "iscorrection", a.has("correct") && a.get("correct").getAsBoolean(), "courseId", parent.get(stage),
                    "planId", s(stages.get(stage), "planId"), "gradeId", s(courseOf(stage), "gradeId"), "kjCode", stage, "itemCode", s(it, "code"),
                    "tiId", s(q, "tid"), "choiceAnswer", s(a, "answer"), "answerUrl", s(a, "answerUrl"), "checkedUrl", s(a, "checkedUrl"), "weikeUrl", s(a, "weikeUrl")));
        }
        return ok("获取成功", rows);
    }

    static boolean isCloze(JsonObject q) {
        return s(q, "tType").equals("完型填空") || s(q, "tType").equals("阅读理解");
    }

    /** The app sends cloze/reading answers as [{"1":"B"},{"2":"A"}]. */
    static String[] childAnswers(String ans, int count) {
        String[] r = new String[count];
        Arrays.fill(r, "");
        try {
            for (JsonElement e : new JsonParser().parse(ans).getAsJsonArray())
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                    int i = num(kv.getKey()) - 1;
                    if (i >= 0 && i < count) r[i] = kv.getValue().getAsString();
                }
        } catch (RuntimeException ignored) {
        }
        return r;
    }

    /** true/false for questions with a right answer; null for subjective and listening questions. */
    static Boolean grade(JsonObject q, String ans) {
        String right = s(q, "answer");
        switch (s(q, "tType")) {
            case "单选": return ans.trim().equalsIgnoreCase(right);
            case "多选": return letters(ans).equals(letters(right));
            case "完型填空": case "阅读理解": return Arrays.equals(childAnswers(ans, right.split(",").length), right.split(","));
            default: return null;
        }
    }

    static Set<String> letters(String s) {
        Set<String> r = new TreeSet<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) r.add(x.trim().toUpperCase());
        return r;
    }

    /** Stores one answer, grades it, pays for a right one and puts a wrong one into the error book. */
    JsonObject record(JsonObject u, JsonObject q, String ans, String imgUrl, long time) {
        JsonObject a = obj("tid", s(q, "tid"), "answer", ans, "answerUrl", imgUrl, "time", time);
        Boolean ok = grade(q, ans);
        if (ok != null) a.addProperty("correct", ok);
        answers.put(s(u, "userid") + "|" + s(q, "tid"), a);
        int pts = 0;   // as the result screen counts: each right answer, and each right blank of a cloze or reading question, once
        if (isCloze(q)) {
            String[] right = s(q, "answer").split(","), got = childAnswers(ans, right.length);
            for (int i = 0; i < right.length; i++) if (right[i].equals(got[i])) pts += n(set, "pointsPerRight");
        } else if (Boolean.TRUE.equals(ok)) pts = n(set, "pointsPerRight");
        addPoints(u, pts);
        a.addProperty("points", pts);
        if (Boolean.FALSE.equals(ok) && openError(u, s(q, "tid")) == null) {
            String item = parent.get(s(q, "tid")), stage = parent.get(item);
            errors.add(obj("wrongCode", "w" + (++wrongSeq), "userId", s(u, "userid"), "tid", s(q, "tid"), "kjCode", stage, "cid", parent.get(stage),
                    "item", s(items.get(item), "field"), "time", time, "answer", ans, "corrAnswer", "", "corrResult", -1, "iscorrection", false));
        }
        return a;
    }

    JsonObject openError(JsonObject u, String tid) {
        for (JsonObject e : errors) if (s(e, "userId").equals(s(u, "userid")) && s(e, "tid").equals(tid) && !e.get("iscorrection").getAsBoolean()) return e;
        return null;
    }

    String resultMsg(JsonObject q, JsonObject a) {
        if (!a.has("correct")) return "提交成功，等待老师批改";
        return a.get("correct").getAsBoolean() ? "回答正确，获得" + n(a, "points") + "积分" : "回答错误，已加入反思本";
    }

    Object submitAnswer(JsonObject u, String ans) {
        if (u == null) return noUser();
        JsonObject q = questions.get(v("tid"));
        if (q == null) return fail("题目不存在");
        if (answers.containsKey(s(u, "userid") + "|" + s(q, "tid"))) return fail("该题已作答");
        String img = "";
        if (!v("answerImg").isEmpty() && (img = upload(v("answerImg"))) == null) return fail("图片数据无效");
        if (ans.isEmpty() && img.isEmpty()) return fail("答案不能为空");
        return ok(resultMsg(q, record(u, q, ans, img, System.currentTimeMillis() / 1000)), null);
    }

    Object submitMulti(JsonObject u) {
        if (u == null) return noUser();
        JsonArray list;
        try {
            list = new JsonParser().parse(v("answerArray")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("答案格式错误");
        }
        int graded = 0, right = 0, before = n(u, "credis");
        for (JsonElement e : list) {
            JsonObject sv = e.getAsJsonObject(), q = questions.get(s(sv, "tid"));
            if (q == null || answers.containsKey(s(u, "userid") + "|" + s(q, "tid"))) continue;
            String img = s(sv, "answerImg").isEmpty() ? "" : upload(s(sv, "answerImg"));
            if (img == null) return fail("图片数据无效");
            JsonObject a = record(u, q, s(sv, "answer"), img, System.currentTimeMillis() / 1000);
            if (a.has("correct")) graded++;
            if (a.has("correct") && a.get("correct").getAsBoolean()) right++;
        }
        return ok("提交成功，答对" + right + "题，共" + graded + "道客观题，获得" + (n(u, "credis") - before) + "积分", null);
    }

    // ---- one-to-one and homework uploads ----

    Object oneToOneList(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : userCourses(u)) {
            if (n(c, "gradeType") != 1 || !(s(c, "cid").equals(v("courseId")) || s(c, "teacherId").equals(v("teacherId")))) continue;
            for (JsonObject h : list(c, "homework"))
                rows.add(obj("complete", n(h, "complete"), "time", s(h, "time"), "videoUrl", s(h, "videoUrl"), "commit_img", s(h, "commit_img"),
                        "studentName", s(h, "studentName"), "submit_time", s(h, "submit_time"), "studentId", s(u, "userid"),
                        "grade_id", s(c, "gradeId"), "course_code", s(c, "cid"), "recordId", s(c, "cid") + "-" + rows.size()));
        }
        return ok("获取成功", rows);
    }

    Object oneToOneSubmit(JsonObject u) {
        if (u == null) return noUser();
        JsonObject course = null;
        for (JsonObject c : userCourses(u))
            if (n(c, "gradeType") == 1 && (s(c, "teacherId").equals(v("teacherId")) || course == null && s(c, "subjectId").equals(v("subjectId")))) course = c;
        if (course == null) return fail("未找到一对一课程");
        String url = upload(v("answerImg"));
        if (url == null) return fail("图片数据无效");
        String t = v("submitTime"), time = t.length() >= 12 ? t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) : t;
        course.getAsJsonArray("homework").add(obj("time", time, "complete", 0, "videoUrl", "", "commit_img", url, "submit_time", t,
                "studentName", v("userName").isEmpty() ? s(u, "userName") : v("userName")));
        return ok("作业提交成功", null);
    }

    Object submitZuoye(JsonObject u) {
        if (u == null) return noUser();
        JsonObject st = stages.get(v("courseId"));
        if (st == null || !enrolled(u, courseOf(s(st, "tid")))) return fail("课讲不存在");
        String url = upload(v("answerImg"));
        if (url == null) return fail("图片数据无效");
        homework.put(s(u, "userid") + "|" + s(st, "tid"), url);
        return ok("作业提交成功", null);
    }

    // ---- live, plaza, asking a teacher ----

    int liveStatus(JsonObject l) {
        long t = System.currentTimeMillis() / 1000;
        return t < n(l, "begin") ? 0 : t < n(l, "end") ? 1 : 2;
    }

    String liveUrl(JsonObject l) {
        return "@/files/video/live_" + s(l, "meetingId") + ".mp4";
    }

    Object liveIndex() {
        String[][] keys = {{"数学", "math"}, {"物理", "physics"}, {"化学", "chemistry"}, {"地理", "geography"}, {"英语", "english"}, {"生物", "biology"},
                {"历史", "history"}, {"政治", "politics"}, {"文综", "wenzong"}, {"语文", "chinese"}, {"其它", "others"}};
        JsonObject all = new JsonObject();
        for (String[] k : keys) all.add(k[1], new JsonArray());
        List<JsonObject> living = new ArrayList<>(), subs = new ArrayList<>();
        for (JsonObject l : lives.values()) {
            String sub = s(subjects.get(s(l, "subjectId")), "name"), key = "others";
            for (String[] k : keys) if (k[0].equals(sub)) key = k[1];
            all.getAsJsonArray(key).add(obj("liveStatus", liveStatus(l), "beginTime", n(l, "begin"), "endTime", n(l, "end"), "liveURL", liveUrl(l),
                    "meetingId", s(l, "meetingId"), "teacherName", s(teachers.get(s(l, "teacherId")), "name"), "liveTopic", s(l, "topic")));
            if (liveStatus(l) == 1) living.add(obj("liveURL", liveUrl(l), "meetingId", s(l, "meetingId"), "subject", sub));
        }
        for (JsonObject sub : subjects.values()) subs.add(obj("value", s(sub, "name")));
        return ok("获取成功", obj("allLive", all, "living", living, "subject", subs));
    }

    /** type "0": watched live, "1": watched the replay. */
    Object liveCredis(JsonObject u) {
        if (u == null) return noUser();
        JsonObject l = lives.get(v("meetingId"));
        if (l == null) return fail("直播不存在");
        int st = liveStatus(l);
        boolean replay = "1".equals(v("type"));
        if (replay && st != 2) return fail("直播尚未结束，暂无回放");
        if (!replay && st != 1) return fail(st == 0 ? "直播尚未开始" : "直播已结束");
        return earn(u, "live|" + s(u, "userid") + "|" + s(l, "meetingId"), n(set, replay ? "replayPoints" : "livePoints"), replay ? "观看回放" : "观看直播");
    }

    String plazaSrc(JsonObject v) {
        return "@/files/video/" + s(v, "id") + (v.has("audio") ? ".mp3" : ".mp4");
    }

    boolean bought(JsonObject u, JsonObject c) {
        return n(c, "price") == 0 || flags.contains("buy|" + s(u, "userid") + "|" + s(c, "cateId"));
    }

    Object plazaCates(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cates.values())
            rows.add(obj("cateId", s(c, "cateId"), "title", s(c, "title"), "desc", s(c, "desc"), "icon", s(c, "icon"), "price", n(c, "price"),
                    "isPay", bought(u, c) ? 1 : 0, "videoCount", arr(c, "videos").size()));
        return ok("获取成功", rows);
    }

    Object byCate(JsonObject u) {
        if (u == null) return noUser();
        JsonObject c = cates.get(v("cateId"));
        if (c == null) return fail("课程不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject vd : list(c, "videos"))
            rows.add(obj("id", s(vd, "id"), "name", s(vd, "name"), "desc", s(vd, "desc"), "src", plazaSrc(vd),
                    "icon", vd.has("audio") ? "@/files/audio/" + s(vd, "id") + ".mp3" : "@/files/img/plaza_" + s(vd, "id") + ".png",
                    "isFree", n(vd, "isFree"), "isopen", false));
        int size = n(set, "byCatePageSize"), page = page();
        return ok("获取成功", obj("cate", obj("cateId", s(c, "cateId"), "title", s(c, "title"), "price", n(c, "price"), "isPay", bought(u, c) ? 1 : 0),
                "dataList", slice(rows, page, size), "page", page, "pagecount", pages(rows.size(), size)));
    }

    Object buyCate(JsonObject u) {
        if (u == null) return noUser();
        JsonObject c = cates.get(v("cateId"));
        if (c == null) return fail("课程不存在");
        if (bought(u, c)) return ok("已兑换过该课程", null);
        int price = n(c, "price");
        if (n(u, "credis") < price) return fail("积分不足，兑换需要" + price + "积分，当前积分" + n(u, "credis"));
        addPoints(u, -price);
        flags.add("buy|" + s(u, "userid") + "|" + s(c, "cateId"));
        return ok("兑换成功，消耗" + price + "积分", obj("credis", n(u, "credis")));
    }

    Object squareRecord(JsonObject u) {
        if (u == null) return noUser();
        JsonObject vd = plazaVideos.get(v("videoId")), c = vd == null ? null : cates.get(parent.get(v("videoId")));
        if (vd == null) return fail("视频不存在");
        if (n(vd, "isFree") != 1 && !bought(u, c)) return fail("请先兑换该课程");
        return earn(u, "square|" + s(u, "userid") + "|" + s(vd, "id"), n(set, "squarePoints"), "学习完成");
    }

    /** The app goes on to pick a picture when success is false, and shows msg when it is true (TiWenFragment.jifencheck). */
    Object checkScore(JsonObject u) {
        if (u == null) return noUser();
        int cost = n(set, "askCost");
        return n(u, "credis") < cost ? obj("success", true, "msg", "积分不足，提问需要" + cost + "积分，当前积分" + n(u, "credis"))
                : obj("success", false, "msg", "积分充足");
    }

    List<JsonObject> userTeachers(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        Set<String> subs = new LinkedHashSet<>();
        for (JsonObject c : userCourses(u)) subs.add(s(c, "subjectId"));
        for (String sub : subs)
            for (JsonObject t : teachers.values()) if (s(t, "subjectId").equals(sub)) { l.add(t); break; }
        return l;
    }

    Object askTeachers(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : userTeachers(u))
            rows.add(obj("teacherId", s(t, "id"), "teacherName", s(t, "name"), "subjectId", s(t, "subjectId"),
                    "subjectName", s(subjects.get(s(t, "subjectId")), "name"), "shiftId", s(t, "shiftId"), "ischeck", false));
        return ok("获取成功", rows);
    }

    Object thread(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : list(threads.getOrDefault(s(u, "userid") + "|" + v("teacherId"), new JsonArray())))
            rows.add(obj("type", n(m, "type"), "url", s(m, "url"), "createTime", time(n(m, "time")), "refuse", n(m, "refuse")));
        return ok("获取成功", rows);
    }

    Object ask(JsonObject u) {
        if (u == null) return noUser();
        JsonObject t = teachers.get(v("teacherId"));
        if (t == null || !userTeachers(u).contains(t)) return fail("老师不存在");
        int cost = n(set, "askCost");
        if (n(u, "credis") < cost) return fail("积分不足，提问需要" + cost + "积分");
        String url = upload(v("questionImg"));
        if (url == null) return fail("图片数据无效");
        addPoints(u, -cost);
        threads.computeIfAbsent(s(u, "userid") + "|" + s(t, "id"), k -> new JsonArray())
                .add(obj("type", 0, "url", url, "time", System.currentTimeMillis() / 1000, "refuse", 0));
        return ok("提问成功，消耗" + cost + "积分", obj("credis", n(u, "credis")));
    }

    // ---- news ----

    List<JsonObject> userNews(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : news.values())
            if (arr(m, "users").size() == 0 || arr(m, "users").contains(new JsonPrimitive(s(u, "userid")))) l.add(m);
        l.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return l;
    }

    Object newsList(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : userNews(u))
            rows.add(obj("nid", s(m, "nid"), "title", s(m, "title"), "content", s(m, "content"), "type", s(m, "type"), "tiIndex", s(m, "tiIndex"),
                    "jsonObj", m.has("jsonObj") ? m.get("jsonObj").toString() : "", "headerImgUrl", "", "addtime", time(n(m, "time")),
                    "isRead", flags.contains("read|" + s(u, "userid") + "|" + s(m, "nid")) ? 1 : 0));
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("page", String.valueOf(page), "pagecount", pages(rows.size(), size), "list", slice(rows, page, size)));
    }

    Object newsVideoList() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : list(newsVideos))
            if (v("cateid").isEmpty() || s(m, "cateid").equals(v("cateid")))
                rows.add(obj("nid", s(m, "nid"), "title", s(m, "title"), "content", s(m, "content"), "headerImgUrl", s(m, "headerImgUrl"),
                        "type", "2", "isRead", 0, "addtime", day(now + n(m, "addDays") * 86400L)));
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("page", String.valueOf(page), "pagecount", pages(rows.size(), size), "list", slice(rows, page, size)));
    }

    Object newsRead(JsonObject u) {
        if (u == null) return noUser();
        JsonObject m = news.get(v("messageId"));
        if (m == null || !userNews(u).contains(m)) return fail("消息不存在");
        flags.add("read|" + s(u, "userid") + "|" + s(m, "nid"));
        return ok("已读", null);
    }

    // ---- reflection (error book) ----

    List<JsonObject> userErrors(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : errors) if (s(e, "userId").equals(s(u, "userid"))) l.add(e);
        return l;
    }

    Object reflSubjects(JsonObject u) {
        if (u == null) return noUser();
        return ok("获取成功", subjectRows(u));
    }

    List<JsonObject> subjectRows(JsonObject u) {
        Set<String> have = new HashSet<>();
        for (JsonObject e : userErrors(u)) have.add(s(courses.get(s(e, "cid")), "subjectId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sub : subjects.values())
            if (have.contains(s(sub, "id"))) rows.add(obj("disciplineId", s(sub, "id"), "discipline", s(sub, "name")));
        return rows;
    }

    Object reflCourses(JsonObject u, String subjectId) {
        return u == null ? noUser() : ok("获取成功", courseRows(u, subjectId));
    }

    List<JsonObject> courseRows(JsonObject u, String subjectId) {
        Set<String> have = new HashSet<>();
        for (JsonObject e : userErrors(u)) have.add(s(e, "cid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : courses.values())
            if (have.contains(s(c, "cid")) && s(c, "subjectId").equals(subjectId))
                rows.add(obj("courseId", s(c, "cid"), "courseName", s(c, "title"), "disciplineId", subjectId));
        return rows;
    }

    Object reflClasses(JsonObject u, String courseId) {
        return u == null ? noUser() : ok("获取成功", classRows(u, courseId));
    }

    List<JsonObject> classRows(JsonObject u, String courseId) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject c = courses.get(courseId);
        for (JsonObject st : c == null ? new ArrayList<JsonObject>() : list(c, "stages")) {
            int all = 0, open = 0;
            for (JsonObject e : userErrors(u)) {
                if (!s(e, "kjCode").equals(s(st, "tid"))) continue;
                all++;
                if (!e.get("iscorrection").getAsBoolean()) open++;
            }
            if (all > 0) rows.add(obj("disciplineClassId", s(st, "tid"), "disciplineClassName", s(st, "title"), "disciplineClasspage", open,
                    "courseId", courseId, "disciplineId", s(c, "subjectId")));
        }
        return rows;
    }

    Object reflByCourse(JsonObject u) {
        if (u == null) return noUser();
        boolean any = false;
        for (JsonObject e : userErrors(u))
            any |= s(e, "cid").equals(v("cid")) && (v("kjCode").isEmpty() || s(e, "kjCode").equals(v("kjCode")));
        List<JsonObject> kj = new ArrayList<>();
        for (JsonObject r : classRows(u, v("cid")))
            kj.add(obj("disciplineClassId", s(r, "disciplineClassId"), "disciplineClassName", s(r, "disciplineClassName"), "disciplineClasspage", s(r, "disciplineClasspage")));
        return ok("获取成功", obj("result", any, "subject", obj("subjectId", v("subjectId"), "list", subjectRows(u)),
                "course", obj("courseId", v("cid"), "list", courseRows(u, v("subjectId"))), "kejiang", obj("kjCode", v("kjCode"), "list", kj)));
    }

    Object problemList(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> errs = userErrors(u);
        Collections.reverse(errs);
        for (JsonObject e : errs) {
            if (!s(e, "cid").equals(v("courseId")) || !v("disciplineClassId").isEmpty() && !s(e, "kjCode").equals(v("disciplineClassId"))) continue;
            JsonObject q = questions.get(s(e, "tid"));
            rows.add(obj("kjCode", s(e, "kjCode"), "wrongCode", s(e, "wrongCode"), "problemId", s(q, "tid"), "problemName", plain(s(q, "title")),
                    "problemTime", time(n(e, "time")), "problemType", s(q, "tType"), "tiIndex", s(q, "tiIndex"),
                    "isComplete", e.get("iscorrection").getAsBoolean() ? 1 : 0, "item", s(e, "item"), "corrResult", n(e, "corrResult"),
                    "corrAnswer", s(e, "corrAnswer"), "iscorrection", e.get("iscorrection").getAsBoolean()));
        }
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("page", page, "pagecount", pages(rows.size(), size), "list", slice(rows, page, size)));
    }

    Object problemDetail() {
        JsonObject q = questions.get(v("problemId"));
        if (q == null) return fail("题目不存在");
        JsonObject e = null;
        for (JsonObject x : errors) if (s(x, "wrongCode").equals(v("wrongCode")) && s(x, "tid").equals(s(q, "tid"))) e = x;
        JsonObject a = e == null ? null : answers.get(s(e, "userId") + "|" + s(q, "tid"));
        return ok("获取成功", obj("tid", s(q, "tid"), "title", s(q, "title"), "videoName", plain(s(q, "title")), "answerUrl", s(a, "answerUrl"),
                "checkedUrl", s(a, "checkedUrl"), "weikeUrl", s(a, "weikeUrl"), "tType", s(q, "tType"), "options", q.get("options"),
                "answer", s(q, "answer"), "errorparsing", s(q, "errorparsing"), "videoparsing", "@/files/video/parse_" + s(q, "tid") + ".mp4",
                "item", s(items.get(parent.get(s(q, "tid"))), "field"), "tiIndex", s(q, "tiIndex"),
                "iscorrection", e != null && e.get("iscorrection").getAsBoolean()));
    }

    Object correct(JsonObject u) {
        if (u == null) return noUser();
        JsonObject q = questions.get(v("tid"));
        if (q == null) return fail("题目不存在");
        JsonObject e = openError(u, s(q, "tid"));
        if (e == null) return fail("该题不在反思本中或已订正");
        String img = "";
        if (!v("answerImg").isEmpty() && (img = upload(v("answerImg"))) == null) return fail("图片数据无效");
        Boolean ok = grade(q, v("answer"));
        e.addProperty("corrAnswer", img.isEmpty() ? v("answer") : img);
        if (ok == null) return obj("success", true, "msg", "订正已提交，等待老师批改", "data", s(q, "errorparsing"));
        e.addProperty("corrResult", ok ? 1 : 0);
        if (!ok) return obj("success", true, "msg", "订正错误，请查看解析", "data", s(q, "errorparsing"));
        e.addProperty("iscorrection", true);
        int pts = n(set, "correctionPoints");
        addPoints(u, pts);
        return obj("success", true, "msg", "订正成功，获得" + pts + "积分", "data", s(q, "errorparsing"));
    }

    // ---- test papers ----

    Object paperSubjects() {
        List<JsonObject> rows = new ArrayList<>();
        Set<String> have = new HashSet<>();
        for (JsonObject pa : papers.values()) have.add(s(pa, "subjectId"));
        for (JsonObject sub : subjects.values())
            if (have.contains(s(sub, "id"))) rows.add(obj("subjectId", s(sub, "id"), "title", s(sub, "name"), "classId", "", "cid", ""));
        return ok("获取成功", rows);
    }

    Object paperClasses() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : list(paperClasses))
            if (s(c, "subjectId").equals(v("subjectId"))) rows.add(obj("classId", s(c, "classId"), "title", s(c, "title"), "subjectId", s(c, "subjectId")));
        return ok("获取成功", rows);
    }

    Object paperList(JsonObject u) {
        if (u == null) return noUser();
        List<JsonObject> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        if ("1".equals(v("type"))) {
            for (String f : flags) if (f.startsWith("collect|" + s(u, "userid") + "|")) ids.add(f.substring(f.lastIndexOf('|') + 1));
            Collections.sort(ids);
        } else ids.addAll(papers.keySet());
        for (String id : ids) {
            JsonObject pa = papers.containsKey(id) ? papers.get(id) : papers.get(parent.get(id)), vd = paperVideos.get(id);
            if (!v("courseType").isEmpty() && !s(pa, "subjectId").equals(v("courseType")) || !v("classType").isEmpty() && !s(pa, "classId").equals(v("classType")))
                continue;
            rows.add(obj("cid", id, "title", vd == null ? s(pa, "title") : s(pa, "title") + " " + s(vd, "title"), "subjectId", s(pa, "subjectId"),
                    "classId", s(pa, "classId"), "coverImgUrl", "@/files/img/paper_" + id + ".png", "sourceUrl", "@/files/page/paper-" + s(pa, "cid") + ".html"));
        }
        int size = size("pagesize"), page = page();
        return ok("获取成功", obj("page", String.valueOf(page), "pagecount", pages(rows.size(), size), "list", slice(rows, page, size)));
    }

    Object collect(JsonObject u) {
        if (u == null) return noUser();
        String id = v("cid");
        if (!papers.containsKey(id) && !paperVideos.containsKey(id)) return fail("资源不存在");
        String key = "collect|" + s(u, "userid") + "|" + id;
        if (Boolean.parseBoolean(v("add"))) {
            flags.add(key);
            return ok("收藏成功", null);
        }
        flags.remove(key);
        return ok("已取消收藏", null);
    }

    Object paperDetail(JsonObject u) {
        if (u == null) return noUser();
        String id = v("cid");
        JsonObject pa = papers.containsKey(id) ? papers.get(id) : papers.get(parent.get(id));
        if (pa == null) return fail("试卷不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject vd : list(pa, "videos")) {
            if (paperVideos.containsKey(id) && !s(vd, "classId").equals(id)) continue;
            rows.add(obj("classId", s(vd, "classId"), "videoUrl", "@/files/video/" + s(vd, "classId") + ".mp4", "title", s(vd, "title"),
                    "courseType", s(vd, "courseType"), "videoTimeLength", s(vd, "length"), "headerImgUrl", "@/files/img/paper_" + s(vd, "classId") + ".png",
                    "url", "@/files/page/paper-" + s(pa, "cid") + ".html", "isCollect", flags.contains("collect|" + s(u, "userid") + "|" + s(vd, "classId"))));
        }
        return ok("获取成功", obj("keyDescription", s(pa, "keyDescription"), "isCollect", flags.contains("collect|" + s(u, "userid") + "|" + id), "list", rows));
    }

    // ---- files ----

    /** Decodes a Base64 image (line breaks and a data: prefix allowed), keeps it and returns its URL; null when empty or not Base64. */
    String upload(String data) {
        if (data == null) return null;
        int c = data.indexOf("base64,");
        if (c >= 0) data = data.substring(c + 7);
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(data.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (b.length == 0) return null;
        String path = "files/upload/" + (++uploadSeq) + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg");
        files.put(path, b);
        return "@/" + path;
    }

    // ---- helpers ----

    String v(String k) {
        String x = p.get(k);
        return x == null ? "" : x;
    }

    int page() {
        return Math.max(1, num(v("page")));
    }

    int size(String k) {
        int x = num(v(k));
        return x > 0 ? x : 10;
    }

    static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    static <T> List<T> slice(List<T> l, int page, int size) {
        int from = Math.min(l.size(), (page - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    static int num(String x) {
        try {
            return Integer.parseInt(x.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String day(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
    }

    static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
    }

    static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        String x = s(o, k);
        return x.isEmpty() ? 0 : (int) Double.parseDouble(x);
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> list(JsonObject o, String k) {
        return list(arr(o, k));
    }

    List<JsonObject> index(JsonObject seed, String key, String id, Map<String, JsonObject> into) {
        List<JsonObject> l = list(seed, key);
        for (JsonObject o : l) into.put(s(o, id), o);
        return l;
    }

    void put(Map<String, JsonObject> into, JsonObject o, String id, String parentId) {
        into.put(s(o, id), o);
        parent.put(s(o, id), parentId);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object x) {
        if (x == null) return JsonNull.INSTANCE;
        if (x instanceof JsonElement) return (JsonElement) x;
        if (x instanceof String) return new JsonPrimitive((String) x);
        if (x instanceof Number) return new JsonPrimitive((Number) x);
        if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
        if (x instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) x) a.add(tree(e));
            return a;
        }
        return GSON.toJsonTree(x);
    }

    static JsonObject ok(String msg, Object data) {
        JsonObject o = obj("success", true, "msg", msg);
        if (data != null) o.add("data", tree(data));
        return o;
    }

    static JsonObject fail(String msg) {
        return obj("success", false, "msg", msg);
    }

    static JsonObject noUser() {
        return fail("用户不存在");
    }
}
