/*
 * Builds an HTML string by appending fragments to a list and joining them inside <html> tags in
 * toString. The tagged addText variants wrap text in an opening tag string plus a closing sequence
 * that getCloseTags derives from it, so callers pass only opening tags. A generator made by
 * nonWrapping shares the same list and differs only in whether toString adds <nobr>. Static
 * helpers test whether a string looks like HTML and extract the comment text added by addComment.
 */
package com.rentazo.fa.view.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLGenerator {

    /**
     * Fragments in insertion order. The list is shared with any generator derived through
     * nonWrapping, so adds to either one appear in both.
     */
    private final List<String> lines;
    private final boolean wrapText;

    public HTMLGenerator(List<String> lines, boolean wrapText) {
        this.lines = lines;
        this.wrapText = wrapText;
    }

    public static HTMLGenerator build() {
        return new HTMLGenerator(new ArrayList<String>(), true);
    }

    public HTMLGenerator nonWrapping() {
        return new HTMLGenerator(lines, false);
    }

    public final synchronized void addText(Color color, String size, String text) {
        // The color becomes a lowercase hex code; for example, Color.RED gives #ff0000.
        String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
        addTaggedText(text, Joiner.on("").join("<font size=", size, " color=", hex, ">"));
    }

    public final synchronized void addText(Color color, String text) {
        String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
        addTaggedText(text, Joiner.on("").join("<font  color=", hex, ">"));
    }

    public final synchronized void addText(String string) {
        // Null and empty fragments are dropped, so they add nothing to the output.
        if (Strings.isNullOrEmpty(string)) {
            return;
        }
        lines.add(Strings.nullToEmpty(string));
    }

    public final synchronized void addTaggedText(String text, String tags) {
        // If there are no markup tags found in the tags parameter let's just add the text and avoid getCloseTags()
        if (Strings.isNullOrEmpty(tags) || !tags.contains("<")) {
            addText(text);
            return;
        }

        String head = tags;
        String tail = getCloseTags(tags);
        String line = Joiner.on("").skipNulls().join(head, text, tail);

        addText(line);
    }

    /**
     * Add an HTML comment that can be retrieved by {@link HTMLGenerator#findComments}
     * 
     * @param comment
     *            the comment to add
     */
    public void addComment(String comment) {
        addText("<!--" + comment + "-->");
    }

    private final synchronized String getCloseTags(String tags) {

        // Splits the opening tags on '>' and restores each '>'. It then strips attributes from the
        // first whitespace onward, turns '<' into '</' and reverses the order. For "<font size=3
        // color=#ff0000><b>" this yields "</b></font>".
        Iterable<String> split = Splitter.on(">").omitEmptyStrings().split(tags);

        Function<String, String> closeTags = new Function<String, String>() {
            public final String apply(String input) {
                String line = input.contains(">") ? input : Joiner.on("").join(input, ">");
                return line.replaceAll("\\s.*>", ">").replaceAll("<", "</");
            }

        };

        Iterable<String> tagged = ImmutableList.copyOf(Iterables.transform(split, closeTags)).reverse();

        return Joiner.on("").join(tagged);
    }

    public final synchronized void addBold(String string) {
        addTaggedText(string, "<b>");
    }

    public final synchronized void addItalic(String string) {
        addTaggedText(string, "<i>");
    }

    /**
     * The superscript markup is written out in full and bypasses addText, so an empty argument
     * still adds the surrounding tags.
     */
    public final synchronized void addSuperscript(String superscript) {
        String line = Joiner.on("").join("<font size=-2><sup><b>", superscript, "</b></sup></font>");
        lines.add(line);
    }

    public final synchronized void addSubscript(String subscript) {
        String line = Joiner.on("").join("<font size=-2><sub><b>", subscript, "</b></sub></font>");
        lines.add(line);
    }

    @Override
    public String toString() {
        String joined = Joiner.on("").join(lines);

        // Non-wrapping output keeps everything on one line by using <nobr>.
        String head = wrapText ? "<html>" : "<html><nobr>";
        String tail = wrapText ? "</html>" : "</nobr></html>";

        return Joiner.on("").join(head, joined, tail);
    }

    public static boolean isHTML(String string) {
        if (Strings.isNullOrEmpty(string))
            return false;

        return string.contains("<html>") && string.contains("</html>");
    }

    /**
     * Finds the comments within the provided html string and returns them without removing them from the string
     * 
     * @param string
     *            the html string that may contain comments
     * @return the list of comments
     */
    public static Iterable<String> findComments(String string) {

        ImmutableList.Builder<String> comments = ImmutableList.builder();

        // Reluctant matching stops at the first closing -->. The comment text must start with a
        // non-whitespace character, so "<!-- x-->" is not found.
        Pattern p = Pattern.compile("<!--(\\S+?.*?)-->");
        Matcher m = p.matcher(string);

        while (m.find()) {
            comments.add(m.group(1));
        }

        return comments.build();
    }

    /**
     * Demo that prints a non-wrapping string built from colored, plain, superscript and tagged
     * text.
     */
    public static void main(String[] args) {
        HTMLGenerator generator = build().nonWrapping();

        generator.addText(Color.RED, "+");
        generator.addText("thing1");
        generator.addText("thing2");
        generator.addSuperscript("P");
        generator.addTaggedText("TEXT", "<font color = banana><b>");

        System.out.println(generator.toString());
    }
}
