/*
 * Plain holder filled by fastjson through its setters; title and url stay null when the answer
 * lacks them.
 */
package in.dormeria.dormeria.model;

/**
 * One row of a list from the content server: its title and the url it opens.
 */
public class Lection {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
