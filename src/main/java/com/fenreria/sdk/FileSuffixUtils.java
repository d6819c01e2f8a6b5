package com.fenreria.sdk;

/**
 * The file extension of a URL's last path segment, e.g. ".mp4", or "".
 */
public class FileSuffixUtils {
    public static String getSuffix(String url) {
        if (url == null) {
            return "";
        }
        // Query and fragment are cut first: "a/v.mp4?t=1.5" gives ".mp4".
        String path = url.replaceFirst("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String ext = name.substring(dot + 1);
        // The extension must be 1 to 5 letters or digits, so "x.webm~1" gives "".
        return ext.matches("[A-Za-z0-9]{1,5}") ? "." + ext : "";
    }
}
