/*
 * Stand-in for Firebase App Indexing's Indexable (not served by any registry): one entry of the
 * app index, built with the Builder members the app calls, with getters to read it back.
 */
package com.google.firebase.appindexing;

/**
 * Holds the type, name, URL, image and keywords a Builder was given and returns them through
 * getters, which Firebase's Indexable, an interface, does not offer.
 */
public class Indexable {

    private final String type;
    private final String name;
    private final String url;
    private final String image;
    private final String[] keywords;

    private Indexable(Builder builder) {
        type = builder.type;
        name = builder.name;
        url = builder.url;
        image = builder.image;
        keywords = builder.keywords;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;
        private String image;
        private String[] keywords = new String[0];

        public Builder(String type) {
            this.type = type;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setKeywords(String... keywords) {
            this.keywords = keywords;
            return this;
        }

        public Indexable build() {
            return new Indexable(this);
        }
    }
}
