/*
 * Stand-in for the web sites the app reads pages from with jsoup (www.wxcha.com, www.doutula.com,
 * www.jiuwa.net, sj.zol.com.cn, www.meinvtu123.net, www.quanshu.net) and the plain web pages it opens
 * (shop.example, the app-store pages). Pages are rendered from the seed's "sites" data with the markup the
 * app's selectors read (task/*, ui/webimage/task/*), paged as the app pages them (1-based); the image files they
 * name are served by Media.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by host and builds HTML pages from the seed's "sites" data, but any path
 * ending in an image extension (with an optional "!suffix") goes straight to Media instead. List
 * pages take 1-based page numbers from the path or the "page" parameter, and page1 turns them into
 * Json.page's 0-based pages. A number too long for an int parses as 0, which becomes page -1 and
 * gives an empty list, just as a page past the end does. For a path that no pattern matches, or an
 * id the seed does not hold, the site methods return null rather than a page.
 */
final class Sites implements StandInServer.Handler {

    static final String[] HOSTS = {"www.wxcha.com", "www.doutula.com", "www.jiuwa.net", "sj.zol.com.cn",
            "www.meinvtu123.net", "www.quanshu.net", "shop.example", "android.myapp.com", "a.app.qq.com"};

    private static final Pattern FILE = Pattern.compile(".*\\.(png|jpe?g|gif|webp|bmp)(!\\w+)?$");

    private final JSONObject seed;
    private final JSONObject sites;
    private final Media media;

    Sites(JSONObject seed, Media media) {
        this.seed = seed;
        this.sites = seed.getJSONObject("sites");
        this.media = media;
    }

    static StandInServer.Response html(String title, CharSequence body) {
        return StandInServer.Response.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    /** A text page {title, paragraphs[]} from the seed. */
    static StandInServer.Response article(JSONObject page) {
        StringBuilder b = new StringBuilder("<h1>").append(esc(page.getString("title"))).append("</h1>");
        for (Object p : page.getJSONArray("paragraphs")) {
            b.append("<p>").append(esc((String) p)).append("</p>");
        }
        return html(page.getString("title"), b);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request r) throws IOException {
        if (FILE.matcher(r.path.toLowerCase()).matches()) {
            return media.handle(r);
        }
        switch (r.host) {
            case "www.wxcha.com": return wxcha(r.path);
            case "www.doutula.com": return doutula(r);
            case "www.jiuwa.net": return jiuwa(r.path);
            case "sj.zol.com.cn": return zol(r.path);
            case "www.meinvtu123.net": return meinvtu(r.path);
            case "www.quanshu.net": return quanshu(r.path);
            case "shop.example": return article(seed.getJSONObject("pages").getJSONObject("shop"));
            default: return appPage();
        }
    }

    private static <T> List<T> page1(List<T> all, int page, int size) {
        return Json.page(all, page - 1, size);
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : a) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private static int number(Matcher m, int group) {
        try {
            return Integer.parseInt(m.group(group));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // www.wxcha.com: /biaoqing/t/<section>/update_<n>.html and /touxiang/<section>/update_<n>.html list packs
    // (ul.newtx_ul.cl > li: a href, img data-src + alt, i count); /biaoqing/<id>.html lists a pack's pictures
    // (ul.tupian3_ul.cl > li).
    private StandInServer.Response wxcha(String path) {
        Matcher list = Pattern.compile("/(?:biaoqing/t|touxiang)/(\\w+)/update_(\\d+)\\.html").matcher(path);
        if (list.matches()) {
            JSONArray section = sites.getJSONObject("wxcha").getJSONArray(list.group(1));
            if (section == null) {
                return null;
            }
            StringBuilder b = new StringBuilder("<ul class=\"newtx_ul cl\">");
            for (JSONObject p : page1(objects(section), number(list, 2), 20)) {
                String id = p.getString("id");
                b.append("<li><a href=\"/biaoqing/").append(id).append(".html\" title=\"").append(esc(p.getString("title")))
                        .append("\"><img data-src=\"http://www.wxcha.com/uploads/").append(id).append("/cover.gif\" alt=\"")
                        .append(esc(p.getString("title"))).append("\"></a><i>").append(p.getIntValue("count")).append("张</i></li>");
            }
            return html(list.group(1), b.append("</ul>"));
        }
        Matcher detail = Pattern.compile("/biaoqing/(\\w+)\\.html").matcher(path);
        if (detail.matches()) {
            for (Object s : sites.getJSONObject("wxcha").values()) {
                for (JSONObject p : objects((JSONArray) s)) {
                    if (p.getString("id").equals(detail.group(1))) {
                        StringBuilder b = new StringBuilder("<h1>").append(esc(p.getString("title"))).append("</h1><ul class=\"tupian3_ul cl\">");
                        for (int k = 1; k <= p.getIntValue("count"); k++) {
                            String img = "http://www.wxcha.com/uploads/" + p.getString("id") + "/" + k + ".gif";
                            b.append("<li><a href=\"").append(img).append("\"><img data-src=\"").append(img).append("\" alt=\"")
                                    .append(esc(p.getString("title"))).append(' ').append(k).append("\"></a><i>").append(k).append("</i></li>");
                        }
                        return html(p.getString("title"), b.append("</ul>"));
                    }
                }
            }
        }
        return null;
    }

    // www.doutula.com: /article/list/?page=n, ten albums a page (a.list-group-item.random_list).
    private StandInServer.Response doutula(StandInServer.Request r) {
        if (!r.path.startsWith("/article/list")) {
            return null;
        }
        StringBuilder b = new StringBuilder("<div class=\"col-sm-9\">");
        for (JSONObject a : page1(objects(sites.getJSONArray("doutula")), r.intParam("page", 1), 10)) {
            String id = a.getString("id");
            b.append("<a class=\"list-group-item random_list\" href=\"/article/detail/").append(id).append("\">")
                    .append("<div class=\"random_title\">").append(esc(a.getString("title"))).append("</div>")
                    .append("<div class=\"date\">").append(esc(a.getString("date"))).append("</div><div class=\"random_article\">");
            for (int k = 1; k <= a.getIntValue("count"); k++) {
                b.append("<img class=\"lazy image_dtb img-responsive\" data-original=\"https://www.doutula.com/img/")
                        .append(id).append('_').append(k).append(".jpg!dta\" alt=\"").append(esc(a.getString("title"))).append("\">");
            }
            b.append("</div></a>");
        }
        return html("doutula", b.append("</div>"));
    }

    // www.jiuwa.net: /design/tag/7/p-<n>, twenty faces a page (div.am-face-list img data-original, site-relative).
    private StandInServer.Response jiuwa(String path) {
        Matcher m = Pattern.compile("/design/tag/\\d+/p-(\\d+)").matcher(path);
        if (!m.matches()) {
            return path.equals("/") ? html("jiuwa", "<a href=\"/design/tag/7/p-1\">蘑菇头</a>") : null;
        }
        StringBuilder b = new StringBuilder("<div class=\"am-face-list\">");
        for (JSONObject f : page1(objects(sites.getJSONArray("jiuwa")), number(m, 1), 20)) {
            b.append("<img src=\"\" data-original=\"/uploads/face/").append(f.getString("id")).append(".png\" alt=\"")
                    .append(esc(f.getString("title"))).append("\">");
        }
        return html("jiuwa", b.append("</div>"));
    }

    // sj.zol.com.cn: /bizhi/fengjing/... lists categories (li.photo-list-padding > a.pic); /bizhi/detail_<id>.html
    // lists a category's wallpapers (div.photo-list-box a > img srcs, 120x90 thumbnails).
    private StandInServer.Response zol(String path) {
        List<JSONObject> cats = objects(sites.getJSONArray("zol"));
        Matcher detail = Pattern.compile("/bizhi/detail_(\\d+)(?:_\\d+)?\\.html").matcher(path);
        if (detail.matches()) {
            for (JSONObject c : cats) {
                if (c.getString("id").equals(detail.group(1))) {
                    StringBuilder b = new StringBuilder("<div class=\"photo-list-box\">");
                    for (int k = 1; k <= c.getIntValue("count"); k++) {
                        b.append("<a href=\"/bizhi/detail_").append(c.getString("id")).append('_').append(k).append(".html\">")
                                .append("<img srcs=\"http://sj.zol.com.cn/img/").append(c.getString("id")).append('/').append(k)
                                .append("_120x90.jpg\" alt=\"").append(esc(c.getString("title"))).append("\"></a>");
                    }
                    return html(c.getString("title"), b.append("</div>"));
                }
            }
            return null;
        }
        if (!path.startsWith("/bizhi/")) {
            return null;
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject c : cats) {
            b.append("<li class=\"photo-list-padding\"><a class=\"pic\" href=\"/bizhi/detail_").append(c.getString("id"))
                    .append(".html\"><span>").append(esc(c.getString("title"))).append("</span><img src=\"http://sj.zol.com.cn/img/")
                    .append(c.getString("id")).append("/cover_240x320.jpg\"></a></li>");
        }
        return html("bizhi", b.append("</ul>"));
    }

    // www.meinvtu123.net: /a/<channel>_<n>.html lists albums, ten a page (div.pic > a[title] > img);
    // /a/p/<id>.html and /a/p/<id>_<n>.html show two pictures a page (div.content img) with a "下一页" link in div.page.
    private StandInServer.Response meinvtu(String path) {
        JSONObject channels = sites.getJSONObject("meinvtu");
        Matcher list = Pattern.compile("/a/(.+)_(\\d+)\\.html").matcher(path);
        if (list.matches() && channels.containsKey(list.group(1))) {
            StringBuilder b = new StringBuilder();
            for (JSONObject a : page1(objects(channels.getJSONArray(list.group(1))), number(list, 2), 10)) {
                b.append("<div class=\"pic\"><a href=\"/a/p/").append(a.getString("id")).append(".html\" title=\"")
                        .append(esc(a.getString("title"))).append("\"><img src=\"/uploads/").append(a.getString("id"))
                        .append("/cover_240x320.jpg\" alt=\"").append(esc(a.getString("title"))).append("\"></a></div>");
            }
            return html(list.group(1), b);
        }
        Matcher album = Pattern.compile("/a/p/(\\d+)(?:_(\\d+))?\\.html").matcher(path);
        if (album.matches()) {
            for (Object ch : channels.values()) {
                for (JSONObject a : objects((JSONArray) ch)) {
                    if (!a.getString("id").equals(album.group(1))) {
                        continue;
                    }
                    int page = album.group(2) == null ? 1 : number(album, 2);
                    int count = a.getIntValue("count");
                    StringBuilder b = new StringBuilder("<div class=\"content\">");
                    for (int k = (page - 1) * 2 + 1; k <= Math.min(count, page * 2); k++) {
                        b.append("<img title=\"").append(esc(a.getString("title"))).append(' ').append(k).append("\" src=\"/uploads/")
                                .append(a.getString("id")).append('/').append(k).append("_480x640.jpg\">");
                    }
                    b.append("</div><div class=\"page\">");
                    if (page > 1) {
                        b.append("<a href=\"").append(a.getString("id")).append(page > 2 ? "_" + (page - 1) : "").append(".html\">上一页</a>");
                    }
                    if (page * 2 < count) {
                        b.append("<a href=\"").append(a.getString("id")).append('_').append(page + 1).append(".html\">下一页</a>");
                    }
                    return html(a.getString("title"), b.append("</div>"));
                }
            }
        }
        return null;
    }

    // www.quanshu.net: / recommends books (a.msgBorder, a.l.mr10); /book/<id>/ introduces one (div#waa,
    // div.bookDetail, ul#content1..3 li of 3 children, a.reader); /book/<id>/index.html lists its chapters
    // (div.clearfix.dirconone a); /book/<id>/<k>.html is a chapter (strong.l.jieqi_title, a.pre, a.next, div#content).
    private StandInServer.Response quanshu(String path) {
        List<JSONObject> books = objects(sites.getJSONArray("quanshu"));
        if (path.equals("/") || path.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for (JSONObject book : books) {
                b.append("<a class=\"msgBorder\" href=\"/book/").append(book.getString("id"))
                        .append("/\" title=\"").append(esc(book.getString("title"))).append("\"><img src=\"http://www.quanshu.net/cover/")
                        .append(book.getString("id")).append("_120x160.jpg\"></a>");
            }
            for (JSONObject book : books) {
                b.append("<a class=\"l mr10\" href=\"/book/").append(book.getString("id")).append("/\" title=\"")
                        .append(esc(book.getString("title"))).append("\"><img src=\"http://www.quanshu.net/cover/")
                        .append(book.getString("id")).append("_120x160.jpg\"></a>");
            }
            return html("全书网", b);
        }
        Matcher m = Pattern.compile("/book/(\\d+)/(?:(index|\\d+)\\.html)?").matcher(path);
        if (!m.matches()) {
            return null;
        }
        JSONObject book = null;
        for (JSONObject x : books) {
            if (x.getString("id").equals(m.group(1))) {
                book = x;
            }
        }
        if (book == null) {
            return null;
        }
        JSONArray chapters = book.getJSONArray("chapters");
        String base = "/book/" + book.getString("id") + "/";
        if (m.group(2) == null) {
            StringBuilder b = new StringBuilder("<div id=\"waa\">").append(esc(book.getString("intro"))).append("</div>")
                    .append("<div class=\"bookDetail\">作者：").append(esc(book.getString("author"))).append("<br>章节：")
                    .append(chapters.size()).append("</div>");
            List<JSONObject> others = new ArrayList<>(books);
            others.remove(book);
            for (int list = 1; list <= 3; list++) {
                b.append("<ul id=\"content").append(list).append("\">");
                for (int i = list - 1; i < others.size(); i += 3) {
                    JSONObject other = others.get(i);
                    b.append("<li><a href=\"/book/").append(other.getString("id")).append("/\"><img src=\"http://www.quanshu.net/cover/")
                            .append(other.getString("id")).append("_120x160.jpg\"></a><span>").append(esc(other.getString("title")))
                            .append("</span><a href=\"/book/").append(other.getString("id")).append("/\">").append(esc(other.getString("author")))
                            .append("</a></li>");
                }
                b.append("</ul>");
            }
            b.append("<a class=\"reader\" href=\"").append(base).append("index.html\">开始阅读</a>");
            return html(book.getString("title"), b);
        }
        if ("index".equals(m.group(2))) {
            StringBuilder b = new StringBuilder("<DIV class=\"clearfix dirconone\"><ul>");
            for (int k = 1; k <= chapters.size(); k++) {
                b.append("<li><a href=\"").append(base).append(k).append(".html\">")
                        .append(esc(chapters.getJSONObject(k - 1).getString("title"))).append("</a></li>");
            }
            return html(book.getString("title"), b.append("</ul></DIV>"));
        }
        int k = number(m, 2);
        if (k < 1 || k > chapters.size()) {
            return null;
        }
        JSONObject chapter = chapters.getJSONObject(k - 1);
        StringBuilder b = new StringBuilder("<strong class=\"l jieqi_title\">").append(esc(chapter.getString("title"))).append("</strong>")
                .append("<a class=\"pre\" href=\"").append(base).append(k == 1 ? "index" : String.valueOf(k - 1)).append(".html\">上一章</a>")
                .append("<a class=\"next\" href=\"").append(base).append(k == chapters.size() ? "index" : String.valueOf(k + 1)).append(".html\">下一章</a>")
                .append("<div id=\"content\">");
        for (Object p : chapter.getJSONArray("text")) {
            b.append(esc((String) p)).append("<br><br>");
        }
        return html(chapter.getString("title"), b.append("</div>"));
    }

    /** The app's own store page (android.myapp.com, a.app.qq.com): name, latest version and what it brings. */
    private StandInServer.Response appPage() {
        JSONObject app = seed.getJSONObject("app");
        return html("斗图表情", "<h1>斗图表情 " + esc(app.getString("latestVersionName")) + "</h1><p>"
                + esc(app.getString("updateNote")).replace("\n", "<br>") + "</p><a href=\"" + esc(app.getString("apkUrl")) + "\">下载</a>");
    }
}
