/*
 * Stand-in for the two comic sites, nettruyen.com and goctruyen.com, which can't be reached from
 * here. An HTTP server on this machine renders both sites' pages from the data in
 * stubs/sites/comics.txt and the request, in the structure the app's parsers read. The JVM's proxy
 * settings (http.proxyHost, http.proxyPort) point the app's URLs at it, so it takes absolute-form
 * requests (GET http://nettruyen.com HTTP/1.1). Covers and page images are small PNGs of one colour
 * per comic or page; an unknown path answers 404.
 */
package sites;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ComicSites {

    private static final Pattern COMIC = Pattern.compile("(nettruyen\\.com/truyen-tranh|goctruyen\\.com/truyen)/([^/]+)/?(?:(?:chap|chuong)-(\\d+)/?)?");

    /** One comic of the data file; its chapters oldest first, each {title, page count or text}. */
    private static class Comic {
        String site, slug, title, author, genres, status, summary;
        List<String[]> chapters = new ArrayList<>();

        String chapterUrl(int n) {
            return site.equals("nettruyen") ? "http://www.nettruyen.com/truyen-tranh/" + slug + "/chap-" + n
                    : "http://goctruyen.com/truyen/" + slug + "/chuong-" + n + "/";
        }

        /** The cover's host and path. */
        String cover() {
            return site + ".com/img/" + slug + ".png";
        }

        /** The host and path of page p of nettruyen chapter n. */
        String pageImage(int n, int p) {
            return "nettruyen.com/img/" + slug + "-" + n + "-" + p + ".png";
        }
    }

    private final List<Comic> comics = new ArrayList<>();
    /** The images each site has, as host and path: each comic's cover and each nettruyen chapter's pages. */
    private final Set<String> images = new HashSet<>();

    ComicSites(List<String> lines) {
        for (String line : lines) {
            String[] f = (line + " ").split("\\|");
            if (line.startsWith("#") || f.length < 8) {
                continue;
            }
            Comic comic = new Comic();
            comic.site = f[0].trim();
            comic.slug = f[1].trim();
            comic.title = f[2].trim();
            comic.author = f[3].trim();
            comic.genres = f[4].trim();
            comic.status = f[5].trim();
            comic.summary = f[6].trim();
            for (String chapter : f[7].trim().split(";")) {
                if (!chapter.isEmpty()) {
                    comic.chapters.add(chapter.split("=", 2));
                }
            }
            comics.add(comic);
            images.add(comic.cover());
            for (int n = 1; comic.site.equals("nettruyen") && n <= comic.chapters.size(); n++) {
                for (int p = 1; p <= Integer.parseInt(comic.chapters.get(n - 1)[1]); p++) {
                    images.add(comic.pageImage(n, p));
                }
            }
        }
    }

    /** Starts the server once per JVM: test classes are loaded again in each Robolectric sandbox. */
    public static synchronized void start(int port) throws IOException {
        if (System.getProperty("sites.started") != null) {
            return;
        }
        final ComicSites sites = new ComicSites(Files.readAllLines(Paths.get("stubs/sites/comics.txt")));
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sites.serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        System.setProperty("sites.started", String.valueOf(port));
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // Only the target is taken from the request line and the method is not checked, so
            // HEAD gets the same reply as GET, body included, where HTTP gives a HEAD reply no
            // body.
            URI uri = URI.create(in.readLine().split(" ")[1]);
            String host = uri.getHost();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (host == null && line.toLowerCase(Locale.ROOT).startsWith("host:")) {
                    host = line.substring(5).trim();
                }
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String key = String.valueOf(host).replaceFirst("^www\\.", "").replaceFirst(":\\d+$", "") + path;
            boolean image = images.contains(key);
            byte[] body = image ? png(key) : page(key, uri.getRawQuery());
            OutputStream out = s.getOutputStream();
            out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: " + (image ? "image/png" : "text/html; charset=UTF-8")
                    + "\r\nContent-Length: " + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(body == null ? new byte[0] : body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("Stand-in comic sites: " + e);
        }
    }

    /** The HTML of the page at key (host without "www." and path), or null where the site has none. */
    private byte[] page(String key, String query) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        Matcher comicPage = COMIC.matcher(key);
        Comic comic = comicPage.matches() ? find(key.substring(0, key.indexOf('.')), comicPage.group(2)) : null;
        int n = comic == null || comicPage.group(3) == null ? 0 : Integer.parseInt(comicPage.group(3));
        if (key.equals("nettruyen.com/")) {
            netItems(html, "");
        } else if (key.equals("nettruyen.com/tim-truyen")) {
            String keyword = "";
            for (String pair : String.valueOf(query).split("&")) {
                if (pair.startsWith("keyword=")) {
                    keyword = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
            netItems(html, keyword);
        } else if (key.matches("goctruyen\\.com/truyen-moi-dang/?")) {
            html.append("<div class=\"main-content\">");
            for (Comic listed : comics) {
                if (listed.site.equals("goctruyen")) {
                    html.append("<a class=\"w3-hover-opacity\" href=\"http://goctruyen.com/truyen/").append(listed.slug)
                            .append("/\" title=\"Truyện ").append(listed.title).append("\"><img src=\"//")
                            .append(listed.cover()).append("\"></a>");
                }
            }
            html.append("</div>");
        } else if (comic != null && comicPage.group(3) == null) {
            detail(html, comic);
        } else if (comic != null && n >= 1 && n <= comic.chapters.size()) {
            chapter(html, comic, n);
        } else {
            return null;
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** nettruyen's list of items, on its front page and its search results: the comics whose title holds keyword. */
    private void netItems(StringBuilder html, String keyword) {
        html.append("<div id=\"ctl00_divCenter\"><div class=\"row\">");
        for (Comic comic : comics) {
            if (comic.site.equals("nettruyen") && comic.title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                html.append("<div class=\"item\"><div class=\"image\"><a href=\"http://www.nettruyen.com/truyen-tranh/")
                        .append(comic.slug).append("\" title=\"Truyện tranh ").append(comic.title).append("\"><img src=\"//")
                        .append(comic.cover()).append("\" data-original=\"//").append(comic.cover())
                        .append("\"></a></div><div class=\"message_main\"><p>Thể loại: ").append(comic.genres)
                        .append("</p><p>Tình trạng: ").append(comic.status).append("</p></div></div>");
            }
        }
        html.append("</div></div>");
    }

    private void detail(StringBuilder html, Comic comic) {
        int last = comic.chapters.size();
        if (comic.site.equals("goctruyen")) {
            html.append("<div class=\"detail-content\"><h1>").append(comic.title).append("</h1><div class=\"detail-info\"><span>")
                    .append(comic.author).append("</span><span>").append(comic.genres).append("</span><span>").append(last)
                    .append(" chương</span><span>").append(comic.status).append("</span></div>");
            // A comic with no chapter yet has nothing to read, so its page has no buttons.
            if (last > 0) {
                html.append("<div class=\"detail-button\"><a href=\"http://goctruyen.com/truyen/").append(comic.slug)
                        .append("/\">Theo dõi</a><a href=\"").append(comic.chapterUrl(1)).append("\">Đọc truyện</a></div>");
            }
            html.append("<div class=\"detail-summary\">").append(comic.summary).append("</div></div>");
            return;
        }
        html.append("<div id=\"item-detail\"><h1>").append(comic.title).append("</h1><ul class=\"list-info\">")
                .append("<li class=\"author row\"><p>Tác giả</p><p>").append(comic.author).append("</p></li>")
                .append("<li class=\"status row\"><p>Tình trạng</p><p>").append(comic.status).append("</p></li>")
                .append("<li class=\"kind row\"><p>Thể loại</p><p>").append(comic.genres).append("</p></li></ul>");
        if (last > 0) {
            html.append("<div class=\"read-action\"><a href=\"").append(comic.chapterUrl(1)).append("\">Đọc từ đầu</a><a href=\"")
                    .append(comic.chapterUrl(last)).append("\">Đọc mới nhất</a></div>");
        }
        html.append("<div class=\"detail-content\"><p>").append(comic.summary).append("</p></div><div class=\"list-chapter\"><ul>");
        for (int n = last; n >= 1; n--) {
            html.append("<li><a href=\"").append(comic.chapterUrl(n)).append("\">").append(comic.chapters.get(n - 1)[0]).append("</a></li>");
        }
        html.append("</ul></div></div>");
    }

    private void chapter(StringBuilder html, Comic comic, int n) {
        String[] chapter = comic.chapters.get(n - 1);
        html.append("<h2>").append(comic.title).append(" - ").append(chapter[0]).append("</h2>");
        if (comic.site.equals("goctruyen")) {
            html.append("<div class=\"chapter-content\">").append(chapter[1]).append("</div>");
            return;
        }
        html.append("<div class=\"reading-detail\">");
        for (int p = 1; p <= Integer.parseInt(chapter[1]); p++) {
            html.append("<div class=\"page-chapter\"><img src=\"http://").append(comic.pageImage(n, p)).append("\"></div>");
        }
        html.append("</div>");
    }

    private Comic find(String site, String slug) {
        for (Comic comic : comics) {
            if (comic.site.equals(site) && comic.slug.equals(slug)) {
                return comic;
            }
        }
        return null;
    }

    /** A 48x64 PNG of one colour, which the image's host and path pick. */
    private static byte[] png(String key) throws IOException {
        BufferedImage png = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 48; x++) {
                png.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return out.toByteArray();
    }
}
