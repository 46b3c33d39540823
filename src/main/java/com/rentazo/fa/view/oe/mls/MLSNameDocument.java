package com.rentazo.fa.view.oe.mls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for the "MultiLegSpread Name" field in the MLS Form.
 * This class extends <code>PlainDocument</code> to provide syntactic
 * validation to the MLS Name text.
 *
 */
public class MLSNameDocument extends PlainDocument {

    private static final String BLOOM_STR = "- ";

    /**
     * Creates an instance of this class with empty text.
     */
    public MLSNameDocument() {
        super();
        try {
            // Inserting empty text at 0 adds nothing, so no '#' is added here.
            super.insertString(0, "", null);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Upper-cases the inserted text, turns spaces and dashes into dashes, keeps letters,
     * digits and a fixed set of symbols, and prefixes '#' at the start of the document.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        StringBuilder sb = new StringBuilder();

        // This runs before the per-character mapping. For example, "a - b" becomes "A -B", then
        // "#A--B".
        if (str.contains(BLOOM_STR)) {
            str = str.replace(BLOOM_STR, "-");
        }

        str = str.toUpperCase();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // '#' is added only for inserts at offset 0 whose first character is not '#', even
            // when that character is then dropped.
            if (i == 0 && offs == 0 && c != '#') {//inject a leading pound sign if entirely absent
                sb.append('#');
            }
            if (c == ' ' || c == '-') {
                sb.append('-');
            } else if (Character.isDigit(c) || Character.isLetter(c)) {
                sb.append(c);
            } else if ("!@#$%^&*()_+{}[]/?.-".contains(String.valueOf(c))) {
                sb.append(c);
            }
        }

        super.insertString(offs, sb.toString(), a);

    }

}
