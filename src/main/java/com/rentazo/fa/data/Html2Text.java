/*
 * Strips markup from an HTML string with Swing's HTML parser: a callback collects the text runs
 * and puts in a space for each BR and each start tag that breaks the flow, and the result is
 * trimmed.
 */
package com.rentazo.fa.data;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The text of an HTML message without its markup.
 */
public final class Html2Text
{
    private Html2Text()
    {
    }

    /**
     * The text of the HTML, breaks and paragraphs becoming spaces; text that is no HTML comes
     * back as it is.
     */
    public static String doHtml2Text(String inHtml)
    {
        if (inHtml == null)
        {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
        {
            @Override
            public void handleText(char[] inData, int inPosition)
            {
                text.append(inData);
            }

            @Override
            public void handleSimpleTag(HTML.Tag inTag, MutableAttributeSet inAttributes, int inPosition)
            {
                // BR is a simple tag with no start and end, so it arrives here rather than in
                // handleStartTag.
                if (inTag == HTML.Tag.BR)
                {
                    text.append(' ');
                }
            }

            @Override
            public void handleStartTag(HTML.Tag inTag, MutableAttributeSet inAttributes, int inPosition)
            {
                // The length check keeps a leading block tag from adding a space before any text.
                if (inTag.breaksFlow() && text.length() > 0)
                {
                    text.append(' ');
                }
            }
        };
        try
        {
            // The third argument, true, makes the parser ignore any charset directive in the HTML.
            new ParserDelegator().parse(new StringReader(inHtml), callback, true);
        }
        catch (IOException e)
        {
            return inHtml;
        }
        // The trim drops a space left by a final BR, e.g. "<p>Hi<br></p>" collects "Hi " and
        // returns "Hi".
        return text.toString().trim();
    }
}
