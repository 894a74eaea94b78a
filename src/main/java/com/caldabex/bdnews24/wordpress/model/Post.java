/*
 * Gson model of a WordPress post as the API returns it with _embed: id, GMT date, link, rendered
 * title and content, and embedded featured media. Gson fills the fields by reflection, and other
 * code reads them through the getters. Every nested type is Serializable along with Post itself,
 * so a whole post can be put into an intent or a bundle.
 */
package com.caldabex.bdnews24.wordpress.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A post of the WordPress REST API v2, as the posts endpoint answers with _embed.
 */
public class Post implements Serializable {
    private long id;
    @SerializedName("date_gmt")
    private Date dateGmt;
    private String link;
    private Rendered title;
    private Rendered content;
    @SerializedName("_embedded")
    private Embedded embeded;

    public long getId() {
        return id;
    }

    public Date getDateGmt() {
        return dateGmt;
    }

    public String getLink() {
        return link;
    }

    public Rendered getTitle() {
        return title;
    }

    public Rendered getContent() {
        return content;
    }

    public Embedded getEmbeded() {
        return embeded;
    }

    public static class Rendered implements Serializable {
        /**
         * Holds HTML as the API renders it, not plain text.
         */
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    public static class Embedded implements Serializable {
        @SerializedName("wp:featuredmedia")
        private Media[] featuredMedia;

        public Media[] getFeaturedMedia() {
            return featuredMedia;
        }
    }

    public static class Media implements Serializable {
        @SerializedName("source_url")
        private String sourceUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }
    }
}
