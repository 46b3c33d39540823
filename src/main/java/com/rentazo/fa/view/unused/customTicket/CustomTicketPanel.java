/*
 * Lays out a ticket's fields at the absolute positions stored in its field descriptions and keeps
 * the ticket's display settings in step with the panel. setTicket rebuilds the children and the
 * name-to-field map and applies the font at once. It defers field widths and the background color
 * until after revalidation. setBackgroundColor paints the panel and writes the color back into the
 * ticket as decimal RGB text, which setTicket parses the next time.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"ALL"})
public class CustomTicketPanel extends JPanel {
    CustomTicket ticket;
    SpringLayout layout;

    enum Mode {EDIT_MODE, DISPLAY_MODE, TEST_MODE}

    ;
    // Fields keyed by field name, filled by setTicket and read by the deferred width pass and by
    // setBackgroundColor; a repeated name keeps only the last field.
    Hashtable<String, CustomTicketField> fields = new Hashtable<String, CustomTicketField>();
    public static final Dimension MIN_TICKET_DIMENSION = new Dimension(450, 250);

    Logger log = LoggerFactory.getLogger(CustomTicketPanel.class);

    Mode mode = Mode.DISPLAY_MODE;

    public CustomTicketPanel() {
        super();
        layout = new SpringLayout();
        setLayout(layout);
    }

    public Dimension getMinimumSize() {
        // Only test mode lets the layout compute the size; every other mode reports the fixed 450
        // by 250.
        if (mode == Mode.TEST_MODE) {
            return super.getMinimumSize();
        }

        return MIN_TICKET_DIMENSION;
    }

    public Dimension getPreferredSize() {
        if (mode == Mode.TEST_MODE) {
            return super.getPreferredSize();
        }

        return MIN_TICKET_DIMENSION;
    }

    public void setTicket(CustomTicket ticket) {
        this.ticket = ticket;

        // Clearing comes before the null check, so a null ticket leaves an empty panel rather than
        // the previous fields.
        removeAll();
        fields.clear();
        if (ticket == null) {
            return;
        }

        for (CustomTicketFieldDescription fd : ticket.getFieldDescriptions()) {
            CustomTicketField field = new CustomTicketField(fd);

            if (mode == Mode.EDIT_MODE) {
                field.removeMouseListeners();
            }

            // Each field is pinned to its description's x and y; no spring ties fields to each
            // other.
            SpringLayout.Constraints constraints = layout.getConstraints(field);
            constraints.setX(Spring.constant(fd.getLocation().x));
            constraints.setY(Spring.constant(fd.getLocation().y));

            add(field);
            fields.put(field.getFieldName(), field);
            log.debug("added field to panel: " + field.getFieldName());
        }
        setFont(ticket.getFontName(), ticket.getFontSize());

        revalidate();

        // apply field widths and background color after the revalidation has been processed
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The ticket may have been replaced or cleared before this runs, so the pass reads
                // the current ticket and stops on null.
                if (CustomTicketPanel.this.ticket == null) {
                    return;
                }
                // set the width of each value field from its description
                for (CustomTicketFieldDescription fd : CustomTicketPanel.this.ticket.getFieldDescriptions()) {
                    CustomTicketField field = fields.get(fd.getFieldName());
                    field.setFieldWidth(fd.getFieldWidth());
                }

                setBackgroundColor(new Color(Integer.parseInt(CustomTicketPanel.this.ticket.getColorValue())));
            }
        });

    }

    public void setBackgroundColor(Color bgColor) {
        setBackground(bgColor);
        setOpaque(true);

        if (ticket != null) {
            ticket.setColorValue(String.valueOf(bgColor.getRGB()));
        }

        for (CustomTicketField f : fields.values()) {
            // Fields without their own background follow the panel color. Fields with their own
            // color keep it, except that for button fields the surrounding field takes the panel
            // color.
            if (f.getBackgroundColor() == null) {
                f.changeBackgroundColor(bgColor);
            } else if (f.getFieldComponent() instanceof JButton) {
                f.setBackground(bgColor);
            }
        }
    }

    public void setFontName(String fontName) {
        if (ticket != null) {
            ticket.setFontName(fontName);
        }
    }

    public void setFontSize(int fontSize) {
        if (ticket != null) {
            ticket.setFontSize(fontSize);
        }
    }

    public void setLabelStyle(CustomTicketField.LabelStyle labelStyle) {
        if (ticket != null) {
            ticket.setLabelStyle(labelStyle);
        }
    }

    /**
     * Set the font of this panel and its children from a font name that may
     * end in "Bold" and/or "Italic", which are turned into the font style.
     */

    public void setFont(String fontName, int fontSize) {
        // determine the font style
        int fontStyle = Font.PLAIN;
        int boldIdx = fontName.indexOf("Bold");
        int italicIdx = fontName.indexOf("Italic");

        // A style word is cut off together with the character before it. Example: "Arial Bold
        // Italic" becomes italic and "Arial Bold", then bold is added, giving style 3 and the name
        // "Arial". A word at index 0 is not taken as a style.
        if (italicIdx > 0) {
            fontStyle = Font.ITALIC;
            fontName = fontName.substring(0, italicIdx - 1);
        }

        if (boldIdx > 0) {
            fontStyle += Font.BOLD;
            // The min keeps the cut inside the name when Bold follows Italic. For "Arial Italic
            // Bold" the italic cut leaves "Arial", so the end is min(12, 5).
            fontName = fontName.substring(0, Math.min(boldIdx - 1, fontName.length()));
        }

        log.debug("Setting font to: " + fontName + ", style: " + fontStyle + ", size: " + fontSize);
        Font f = new Font(fontName, fontStyle, fontSize);
        setFont(this, f);
    }

    /**
     * Recursively set the font of this container and its sub containers
     *
     * @param c the container to set the font in
     * @param f the font to set
     */

    public void setFont(Component c, Font f) {
        c.setFont(f);
        if (c instanceof Container) {
            // Containers are descended into, so nested label and value components get the same
            // font.
            for (int i = 0; i < ((Container) c).getComponents().length; i++) {
                Component c0 = ((Container) c).getComponents()[i];
                setFont(c0, f);
            }
        }
    }
}
