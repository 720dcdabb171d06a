package com.umeng.socialize.media;

/** Stand-in for Umeng share's web page (not served by the registry): its address, title, thumbnail and description. */
public class UMWeb {
    private final String url;
    private String title = "";
    private UMImage thumb;
    private String description = "";

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getTitle() {
        return title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getDescription() {
        return description;
    }
}
