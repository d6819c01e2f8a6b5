/*
 * Gson-mapped value classes for the parts of a creative: the text parts carry one "text" string,
 * an image carries a "url" plus its "w" and "h" size, and Images wraps an "items" array of images.
 * Social, Button and Sponsor reuse Text's field and toString, and AdChoices reuses Image's.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * The parts a creative is built from.
 */
public class AdBody {
    public static class Text {
        @SerializedName("text")
        private String text;

        @Override
        public String toString() {
            return "Text(" + text + ")";
        }
    }

    public static class Social extends Text {
    }

    public static class Button extends Text {
    }

    public static class Sponsor extends Text {
    }

    public static class Image {
        @SerializedName("url")
        private String url;
        /**
         * The "w" and "h" keys fill width and height, which are read here only by toString.
         */
        @SerializedName("w")
        private int width;
        @SerializedName("h")
        private int height;

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Image(" + url + ", " + width + "x" + height + ")";
        }
    }

    public static class Images {
        @SerializedName("items")
        private Image[] items;

        public Image[] getItems() {
            return items;
        }

        @Override
        public String toString() {
            // A missing "items" array leaves items null, which Arrays.toString prints as "null".
            return "Images(" + Arrays.toString(items) + ")";
        }
    }

    public static class AdChoices extends Image {
    }
}
