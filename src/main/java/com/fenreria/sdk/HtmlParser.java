/*
 * Finds tags with regular expressions rather than a DOM and hands each one to the handler in
 * document order, with its attributes in a SAX Attributes. The same empty Editable goes to every
 * call, and the handler's return value is ignored.
 */
package com.fenreria.sdk;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lenient HTML tag walker: each opening and closing tag (lower case) goes to the handler with
 * its attributes; comments are skipped.
 */
public class HtmlParser {
    /**
     * A comment matches the first alternative, which leaves group 2 null, so tags inside comments
     * are skipped; DOTALL lets comments and tags span lines. Group 1 is "/" for a closing tag, and
     * group 3 is the raw attribute text up to the first ">".
     */
    private static final Pattern TAG = Pattern.compile("<!--.*?-->|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>", Pattern.DOTALL);
    /**
     * A value may be double-quoted, single-quoted or bare, and a name with no "=", such as
     * disabled, still matches.
     */
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");

    public static void parse(String html, HtmlTagHandler handler) {
        Editable output = new SpannableStringBuilder();
        Matcher m = TAG.matcher(html);
        while (m.find()) {
            if (m.group(2) == null) {
                continue;
            }
            AttributesImpl attributes = new AttributesImpl();
            Matcher a = ATTR.matcher(m.group(3));
            while (a.find()) {
                // An attribute with no value is stored as "" rather than null.
                String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                String name = a.group(1).toLowerCase(Locale.US);
                attributes.addAttribute("", name, name, "CDATA", value != null ? value : "");
            }
            // Empty group 1 means an opening tag: "<IMG src=a.png>" reaches the handler as an
            // opening "img" with src "a.png", and "<br/>" arrives only as an opening tag.
            handler.handleTag(m.group(1).isEmpty(), m.group(2).toLowerCase(Locale.US), output, attributes);
        }
    }

    public static String getAttribute(Attributes attributes, String name) {
        // Looks the name up under the empty namespace, as parse stores it, so the name must be
        // given in lower case.
        return attributes != null ? attributes.getValue("", name) : null;
    }

    public interface HtmlTagHandler {
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }
}
