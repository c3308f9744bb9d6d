/*
 * Holds a chapter's URL and title; being Serializable lets it travel in Intent extras, including
 * inside a Comic's chapter list.
 */
package calratec.comicus.model;

import java.io.Serializable;

public class Chapter implements Serializable {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
