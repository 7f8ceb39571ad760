/*
 * Stand-in for the servers whose answers come from the data files in stubs/data: the list host
 * (fixed menu, country list, per-country YouTube lists), each podcast's RSS feed (feeds.example)
 * and mp3 enclosures (media.example), the iTunes search and top charts, YouTube's gdata word and
 * channel feeds, video RSS feeds (feeds.example/video/<user>.xml), and plain files under
 * data/www/<host>/ (images, notices, emoticons, donation page).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.StubServer.XML;

final class Data {
    record Podcast(String id, String country, String cat, String type, String reverse, String fixed, String added,
                   String title, String author, String lang, String donation, String desc) {
        String feed() { return "http://feeds.example/" + id + ".xml"; }
        String icon() { return "http://img.example/podcast/" + id + ".png"; }
        String[] genre() { return genres.get(cat); } // {iTunes genre id or "-", name}
        boolean onItunes() { return genre() != null && !genre()[0].equals("-"); }
    }

    record Episode(Podcast p, int n, OffsetDateTime date, String duration, String title, String summary, int pages) {
        String media() { return "http://media.example/" + p.id() + "/" + n + ".mp3"; }
    }

    record Video(String id, String user, OffsetDateTime published, String title, String keywords) {
        String page() { return "http://video.example/watch?v=" + id; }
        String html() { return "<div><p>" + x(title) + " (" + x(user) + ")</p><img alt=\"\" src=\"http://img.example/video/" + id + ".png\"></div>"; }
    }

    static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    static File dir, mp3;
    static List<Podcast> podcasts = new ArrayList<>();
    static List<Episode> episodes = new ArrayList<>();
    static List<Video> videos = new ArrayList<>();
    static List<String[]> youtube;
    static Map<String, String[]> genres = new HashMap<>();
    static Properties menu = new Properties();

    static void load(File d) throws IOException {
        dir = d;
        mp3 = new File(d, "silence.mp3");
        for (String[] r : tsv("categories.tsv")) genres.put(r[0], new String[] {r[1], r[2]});
        for (String[] r : tsv("podcasts.tsv")) podcasts.add(new Podcast(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11]));
        for (String[] r : tsv("episodes.tsv")) {
            Podcast p = byId(r[0]);
            int n = (int) episodes.stream().filter(e -> e.p() == p).count() + 1;
            episodes.add(new Episode(p, n, OffsetDateTime.parse(r[1]), r[2], r[3], r[4], r[5].equals("-") ? 0 : Integer.parseInt(r[5])));
        }
        for (String[] r : tsv("videos.tsv")) videos.add(new Video(r[0], r[1], OffsetDateTime.parse(r[2]), r[3], r[4]));
        youtube = tsv("youtube.tsv");
        try (Reader in = Files.newBufferedReader(new File(d, "fixedmenu.properties").toPath(), UTF_8)) { menu.load(in); }
    }

    private static List<String[]> tsv(String name) throws IOException {
        return Files.readAllLines(new File(dir, name).toPath(), UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\t", -1)).collect(Collectors.toList());
    }

    static Podcast byId(String id) {
        return podcasts.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    static Podcast byTitle(String title) {
        return podcasts.stream().filter(p -> p.title().equalsIgnoreCase(title.trim())).findFirst().orElse(null);
    }

    static boolean route(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        Matcher m;
        switch (host) {
            case "podcast-lists.example":
                if (path.equals("/podcast/podcast_country.xml")) return xml(ex, countries());
                if ((m = match("/podcast/_fixed_menu_(\\w+)\\.xml", path)) != null) return xml(ex, fixedMenu(m.group(1)));
                if ((m = match("/podcast/podcast_(\\w+)_youtube\\.xml", path)) != null) return xml(ex, youtubeList(m.group(1)));
                return false;
            case "feeds.example":
                if ((m = match("/video/([^/]+)\\.xml", path)) != null) return xml(ex, videoFeed(m.group(1)));
                Podcast p = (m = match("/([\\w-]+)\\.xml", path)) == null ? null : byId(m.group(1));
                return p != null && xml(ex, p.type().equals("30") ? cartoonFeed(p) : podcastFeed(p));
            case "media.example":
                // "/stream/..." answers as a server that streams: chunked, no length, Range ignored.
                Matcher mm = match("/(stream/)?([\\w-]+)/(\\d+)\\.mp3", path);
                return mm != null && episodes.stream().anyMatch(e -> e.p().id().equals(mm.group(2)) && e.n() == Integer.parseInt(mm.group(3)))
                        && (mm.group(1) == null ? StubServer.sendFile(ex, mp3, "audio/mpeg") : StubServer.stream(ex, mp3, "audio/mpeg"));
            case "itunes.apple.com":
                if (path.equals("/search")) return StubServer.send(ex, StubServer.JSON, itunesSearch(q.getOrDefault("term", "")));
                m = match("/(\\w\\w)/rss/toppodcasts/limit=(\\d+)(?:/genre=(\\d+))?/explicit=true/xml", path);
                return m != null && xml(ex, itunesChart(m.group(1), Integer.parseInt(m.group(2)), m.group(3)));
            case "gdata.youtube.com":
                if ((m = match("/feeds/base/videos/-/([^/]+)", path)) != null) return xml(ex, wordFeed(m.group(1)));
                m = match("/feeds/base/users/([^/]+)/uploads", path);
                return m != null && xml(ex, channelFeed(m.group(1)));
            default:
                return Stats.HOSTS.contains(host) && path.startsWith("/statistic/") && Stats.handle(ex, path.substring(11), q);
        }
    }

    /** A file under data/www/<host>/<path>, e.g. images, notices, emoticon list, donation page. */
    static boolean staticFile(HttpExchange ex, String host, String path) throws IOException {
        File www = new File(dir, "www"), f = new File(www, host + path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(www.getCanonicalPath() + File.separator)) return false;
        String n = f.getName();
        return StubServer.sendFile(ex, f, n.endsWith(".png") ? "image/png" : n.endsWith(".xml") ? XML : "application/octet-stream");
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static boolean xml(HttpExchange ex, String body) throws IOException {
        return body != null && StubServer.send(ex, XML, body);
    }

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One element on one line: the app's parsers take the text right after a start tag. */
    private static void el(StringBuilder b, String tag, Object text) {
        b.append('<').append(tag).append('>').append(x(String.valueOf(text))).append("</").append(tag.split(" ")[0]).append(">\n");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static String countries() {
        StringBuilder b = new StringBuilder(DECL).append("\n<countries>\n");
        podcasts.stream().map(Podcast::country).distinct().sorted().forEach(c -> el(b, "code", c));
        return b.append("</countries>\n").toString();
    }

    private static String fixedMenu(String cc) {
        List<Podcast> items = podcasts.stream().filter(p -> p.country().equalsIgnoreCase(cc) && !p.fixed().equals("-"))
                .sorted(Comparator.comparing(p -> Integer.parseInt(p.fixed()))).collect(Collectors.toList());
        if (items.isEmpty()) return null;
        StringBuilder b = new StringBuilder(DECL).append("\n<menu>\n");
        el(b, "version", menu.getProperty("version"));
        for (Podcast p : items) {
            b.append("<item>\n");
            el(b, "title", p.title());
            el(b, "url", p.feed());
            el(b, "subtitle", p.author());
            el(b, "streaming", "y");
            el(b, "video", p.type());
            el(b, "reverse", p.reverse());
            el(b, "title_icon", p.icon());
            for (int i = 1; i <= 3; i++) el(b, "icon_string" + i, menu.getProperty("icon_string" + i));
            for (String kind : new String[] {"icon", "bicon", "aicon"})
                for (int i = 1; i <= 4; i++) el(b, kind + i, "http://img.example/menu/" + kind + i + ".png");
            if (!p.donation().equals("-")) el(b, "donation_url", p.donation());
            b.append("</item>\n");
        }
        return b.append("</menu>\n").toString();
    }

    private static String youtubeList(String cc) {
        List<String[]> rows = youtube.stream().filter(r -> r[0].equalsIgnoreCase(cc)).collect(Collectors.toList());
        if (rows.isEmpty()) return null;
        StringBuilder b = new StringBuilder(DECL).append("\n<list>\n");
        for (String[] r : rows) {
            b.append("<item>\n");
            el(b, "title", r[2]);
            el(b, "link", "http://gdata.youtube.com/feeds/base/" + (r[1].equals("2")
                    ? "videos/-/" + enc(r[2]) + "?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2"
                    : "users/" + enc(r[2]) + "/uploads"));
            el(b, "author", r[3]);
            el(b, "type", r[1]);
            el(b, "streaming", "y");
            b.append("</item>\n");
        }
        return b.append("</list>\n").toString();
    }

    /** Episodes newest first, or oldest first for a podcast whose reverse flag is 1. */
    private static List<Episode> episodesOf(Podcast p) {
        Comparator<Episode> byDate = Comparator.comparing(Episode::date);
        return episodes.stream().filter(e -> e.p() == p)
                .sorted(p.reverse().equals("1") ? byDate : byDate.reversed()).collect(Collectors.toList());
    }

    private static String podcastFeed(Podcast p) {
        StringBuilder b = new StringBuilder(DECL).append("\n<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        el(b, "title", p.title());
        el(b, "link", p.feed());
        el(b, "language", p.lang());
        el(b, "description", p.desc());
        el(b, "itunes:author", p.author());
        el(b, "itunes:summary", p.desc());
        b.append("<itunes:owner>\n");
        el(b, "itunes:email", p.id() + "@feeds.example");
        b.append("</itunes:owner>\n");
        if (p.onItunes()) b.append("<itunes:category text=\"").append(x(p.genre()[1])).append("\"/>\n");
        b.append("<itunes:image href=\"").append(p.icon()).append("\"/>\n");
        for (Episode e : episodesOf(p)) {
            b.append("<item>"); // title right after <item>: no whitespace text for a pending channel flag to take
            el(b, "title", e.title());
            el(b, "itunes:summary", e.summary());
            b.append("<enclosure url=\"").append(e.media()).append("\" length=\"").append(mp3.length()).append("\" type=\"audio/mpeg\"/>\n");
            el(b, "guid isPermaLink=\"false\"", p.id() + "-" + e.n());
            el(b, "pubDate", RFC822.format(e.date()));
            el(b, "itunes:duration", e.duration());
            b.append("</item>\n");
        }
        return b.append("</channel>\n</rss>\n").toString();
    }

    /** A blog-style RSS feed (PodCastInfoBean videoYM 30): each item's description holds its pages as <img src=".."/>. */
    private static String cartoonFeed(Podcast p) {
        StringBuilder b = new StringBuilder(DECL).append("\n<rss version=\"2.0\">\n<channel>\n");
        el(b, "title", p.title());
        el(b, "link", p.feed());
        el(b, "description", p.desc());
        el(b, "language", p.lang());
        for (Episode e : episodesOf(p)) {
            StringBuilder html = new StringBuilder("<div><p>").append(x(e.summary())).append("</p>");
            for (int i = 1; i <= e.pages(); i++)
                html.append("<img src=\"http://img.example/cartoon/").append(p.id()).append('-').append(e.n()).append('-').append(i).append(".png\"/>");
            b.append("<item>");
            el(b, "title", e.title());
            el(b, "link", "http://feeds.example/" + p.id() + "/" + e.n());
            el(b, "description", html.append("</div>"));
            el(b, "pubDate", RFC822.format(e.date()));
            el(b, "guid isPermaLink=\"false\"", p.id() + "-" + e.n());
            b.append("</item>\n");
        }
        return b.append("</channel>\n</rss>\n").toString();
    }

    /**
     * The iTunes Search API answers with a resultCount and many more fields per result, in its own
     * order. This stub gives only a results array, each entry with feedUrl, collectionName,
     * artworkUrl100 and genres, for podcasts whose title and author together contain every
     * lowercased word of the term. A blank term gives an empty array.
     */
    private static String itunesSearch(String term) {
        String[] words = term.toLowerCase().trim().split("\\s+");
        List<String> rows = podcasts.stream().filter(p -> p.onItunes() && !term.isBlank())
                .filter(p -> Arrays.stream(words).allMatch(w -> (p.title() + " " + p.author()).toLowerCase().contains(w)))
                .map(p -> Stats.obj("feedUrl", p.feed(), "collectionName", p.title(), "artworkUrl100", p.icon(),
                        "genres", List.of(p.genre()[1], "Podcasts")))
                .collect(Collectors.toList());
        return "{\"results\":[" + String.join(",", rows) + "]}";
    }

    /** Top chart of a country, all genres or one: the directory's podcasts of that country in directory order. */
    private static String itunesChart(String cc, int limit, String genre) {
        StringBuilder b = new StringBuilder(DECL).append("\n<feed xmlns:im=\"http://itunes.apple.com/rss\" xmlns=\"http://www.w3.org/2005/Atom\" xml:lang=\"en\">\n");
        el(b, "title", "iTunes Store: Top Podcasts");
        podcasts.stream().filter(p -> p.country().equalsIgnoreCase(cc) && p.onItunes() && (genre == null || p.genre()[0].equals(genre)))
                .limit(limit).forEach(p -> {
                    // Entries here carry only a title and two im:image sizes, while the iTunes
                    // chart's entries also carry im:name, im:artist, id, link and category.
                    b.append("<entry>");
                    el(b, "title", p.title() + " - " + p.author());
                    el(b, "im:image height=\"55\"", p.icon());
                    el(b, "im:image height=\"170\"", p.icon());
                    b.append("</entry>\n");
                });
        return b.append("</feed>\n").toString();
    }

    /** The gdata RSS a word feed gives (VideoXmlpaser type 2): the header ends the first line at openSearch:itemsPerPage. */
    private static String wordFeed(String word) {
        StringBuilder b = new StringBuilder(DECL).append("<rss version=\"2.0\" xmlns:openSearch=\"http://a9.com/-/spec/opensearchrss/1.0/\"><channel><title>Videos matching: ")
                .append(x(word)).append("</title><openSearch:itemsPerPage>25</openSearch:itemsPerPage>\n");
        videoStream(v -> (v.title() + " " + v.keywords()).toLowerCase().contains(word.toLowerCase())).forEach(v -> {
            b.append("<item>\n");
            el(b, "title", v.title());
            el(b, "link", v.page());
            el(b, "author", v.user());
            el(b, "pubDate", RFC822.format(v.published()));
            el(b, "description", v.html());
            b.append("</item>\n");
        });
        return b.append("</channel></rss>\n").toString();
    }

    /** The gdata Atom a user's uploads feed gives (VideoXmlpaser type 5); link last, so the newline after it ends its flag. */
    private static String channelFeed(String user) {
        List<Video> list = videoStream(v -> v.user().equalsIgnoreCase(user)).collect(Collectors.toList());
        if (list.isEmpty()) return null;
        StringBuilder b = new StringBuilder(DECL).append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:openSearch=\"http://a9.com/-/spec/opensearchrss/1.0/\"><title>Uploads by ")
                .append(x(user)).append("</title><openSearch:itemsPerPage>25</openSearch:itemsPerPage>\n");
        for (Video v : list) {
            b.append("<entry>\n");
            el(b, "published", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(v.published()));
            el(b, "title type=\"text\"", v.title());
            el(b, "content type=\"html\"", v.html());
            b.append("<link rel=\"alternate\" type=\"text/html\" href=\"").append(v.page()).append("\"/>\n</entry>\n");
        }
        return b.append("</feed>\n").toString();
    }

    /** A video blog's RSS (VideoXmlpaser's other types): guid the video's page, description embedding its player. */
    private static String videoFeed(String user) {
        List<Video> list = videoStream(v -> v.user().equalsIgnoreCase(user)).collect(Collectors.toList());
        if (list.isEmpty()) return null;
        StringBuilder b = new StringBuilder(DECL).append("\n<rss version=\"2.0\">\n<channel>\n");
        el(b, "title", user);
        el(b, "link", "http://feeds.example/video/" + user + ".xml");
        for (Video v : list) {
            b.append("<item>");
            el(b, "title", v.title());
            el(b, "guid", v.page());
            el(b, "pubDate", RFC822.format(v.published()));
            el(b, "description", "<p>" + x(v.title()) + "</p><iframe src=\"http://www.youtube.com/embed/" + v.id() + "\"></iframe>");
            b.append("</item>\n");
        }
        return b.append("</channel>\n</rss>\n").toString();
    }

    private static Stream<Video> videoStream(java.util.function.Predicate<Video> keep) {
        return videos.stream().filter(keep).sorted(Comparator.comparing(Video::published).reversed());
    }
}
