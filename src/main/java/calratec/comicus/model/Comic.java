/*
 * Carries a comic's title, cover URL, own URL, chapter list and descriptive fields as a
 * Serializable object, so it can be passed between activities in an Intent extra. Most fields are
 * plain get and set pairs; summary has only a setter.
 */
package calratec.comicus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comic implements Serializable {
    private String title;
    private String coverUrl;
    /**
     * Stays null until it is set or first read through getChapters.
     */
    private List<Chapter> chapters;
    private String url;
    private String author;
    private String genre;
    private String status;
    private String latestChapter;
    private String lastUpdated;
    private String summary;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * When nothing was set, or null was set, this creates an empty ArrayList on first read and
     * stores it. Callers therefore get a non-null list, and later reads return that same instance.
     */
    public List<Chapter> getChapters() {
        if (chapters == null) {
            chapters = new ArrayList<Chapter>();
        }
        return chapters;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setLatestChapter(String latestChapter) {
        this.latestChapter = latestChapter;
    }

    public String getLatestChapter() {
        return latestChapter;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
