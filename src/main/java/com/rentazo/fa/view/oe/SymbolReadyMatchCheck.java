/*
 * Before an order action runs, checks that the symbol text shown in a ticket, and in its parent
 * frame's view when there is one, matches the SymbolData the order uses, and warns the user when
 * it does not. The public isSymbolReadyForAction(NeoPlugin) takes the frame and symbol data from
 * the order attributes, finds the ticket view through the frame's type and passes all three to
 * verifySymbolTextIsCommitted. A failed check queues a warning dialog through InvokeLater and
 * prints its plain-text form made by htmlToPlainText.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.StringOut;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SymbolReadyMatchCheck {

    /**
     * Returns true for any action whose attributes are not OrderAttributes. Key 65334 supplies the
     * frame and 65335 the symbol data; a frame other than OEParentFrame, OEMMParentFrame or
     * DepthTicketFrame gives no view, and the view's order symbol data is used only when 65335
     * holds none. With both missing, symbolData stays null, the check fails and false is returned.
     */
    public static boolean isSymbolReadyForAction(NeoPlugin action) {
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            if (orderAttributes != null) {
                ILFrame parentFrame = null;
                SymbolData symbolData = null;
                Object temp = orderAttributes.get(65334);
                if (temp instanceof ILFrame) {
                    parentFrame = (ILFrame) temp;
                }
                OEView oeView = null;
                if (parentFrame instanceof OEParentFrame) {
                    oeView = ((OEParentFrame) parentFrame).getCurrentOEView();
                } else if (parentFrame instanceof OEMMParentFrame) {
                    oeView = ((OEMMParentFrame) parentFrame).getCurrentOEView();
                } else if (parentFrame instanceof DepthTicketFrame) {
                    oeView = ((DepthTicketFrame) parentFrame).getTicketOEView();
                }

                temp = orderAttributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbolData = (SymbolData) temp;
                }

                if ((symbolData == null) && (oeView != null)) {
                    symbolData = oeView.getOrderSymbolData();
                }

                if (!isSymbolReadyForAction(oeView, parentFrame, symbolData)) {
                    return false; // Error Message is displayed within
                }
            }
        }

        return true;
    }

    /**
     * Same check as isSymbolReadyForAction, but with the wording for sending an order.
     */
    private static boolean isSymbolReadyForSend(OEView oeView, Object parent, SymbolData sd) {
        boolean ready = verifySymbolTextIsCommitted(oeView, parent, sd);
        if (!ready) {
            showNotReadyMessage(oeView, true);
        }
        return ready;
    }

    private static boolean isSymbolReadyForAction(OEView oeView, Object parent, SymbolData sd) {
        boolean ready = verifySymbolTextIsCommitted(oeView, parent, sd);
        if (!ready) {
            showNotReadyMessage(oeView, false);
        }
        return ready;
    }

    /**
     * The view serves as the dialog's parent component; with a null view JOptionPane uses its
     * default frame. Both parameters are final because the anonymous InvokeLater reads them.
     */
    private static void showNotReadyMessage(final Component parent, final boolean forSend) {
        // show the message on the event thread
        new InvokeLater() {
            @Override
            public void run() {
                String htmlText;
                if (forSend) {
                    htmlText = "<html>"
                            + "The symbol typed or cycled was not completed."
                            + "<p>"
                            + "You must always press [Enter] or [Tab] to resolve the symbol and <br>"
                            + "update the ticket fields with the default values for that symbol <br>"
                            + "before you send the order."
                            + "<p>"
                            + "Please verify your order fields are correct and send the order again."
                            + "</html>";
                } else {
                    htmlText = "<html>"
                            + "The symbol typed or cycled was not completed."
                            + "<p>"
                            + "You must always press [Enter] or [Tab] and allow enough time for order data <br>"
                            + "to be updated with the new symbol values before performing other actions."
                            + "<p>"
                            + "Please verify your symbol information is correct and apply the action again."
                            + "</html>";
                }

                HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
                htmlMessagePane.setText(htmlText);

                // Logs the message as plain text before the modal dialog blocks.
                StringOut.println(htmlToPlainText(htmlText));

                JOptionPane.showMessageDialog(parent,
                        htmlMessagePane,
                        "Symbol Error",
                        JOptionPane.WARNING_MESSAGE);
            }
        }.invoke();
    }

    /**
     * Example: "<html>A<p>B&nbsp;C</html>" becomes "A\nB C". Breaks and the two named entities are
     * converted before tags and other entities are stripped; otherwise they would be removed. The
     * non-greedy patterns remove each tag or entity separately.
     */
    public static String htmlToPlainText(String html) {
        String plain = html;

        // Only the exact lowercase forms <br> and <p> become line breaks; variants such as <BR> or
        // <br/> are removed by the tag pattern instead.
        plain = plain.replace("<br>", "\n");
        plain = plain.replace("<p>", "\n");

        plain = plain.replaceAll("&nbsp;", " ");
        plain = plain.replaceAll("&emsp;", "   ");

        plain = plain.replaceAll("\\<.*?>","");
        // Everything from an & to the next ; is dropped, so "A & B; C" becomes "A  C".
        plain = plain.replaceAll("\\&.*?\\;","");

        return plain;
    }

    /**
     * Returns false when sd is null, and true without checking for an OCFrame parent or an
     * OptionsTicket view. Otherwise the ticket's symbol field and, for an OEMMParentFrame or
     * MMFrame parent whose view has one, the parent's field must each match, ignoring case, one of
     * three forms from sd. An absent field is not checked, so with neither present the result is
     * true.
     */
    protected static boolean verifySymbolTextIsCommitted(OEView oeView, Object parent, SymbolData sd) {
        if (sd == null) {
            return false;
        }

        if (!(parent instanceof OCFrame) && !(oeView instanceof OptionsTicket)) {
            boolean ready = true;

            SymbolTextField ticketSymbolField = null;
            SymbolTextField parentSymbolField = null;

            if (oeView != null) {
                ticketSymbolField = oeView.getSymbolTextField();
            }

            if (parent instanceof OEMMParentFrame) {
                OEMMParentFrame parentFrame = (OEMMParentFrame) parent;
                Object parentView = parentFrame.getMMParentView();
                if (parentView instanceof HasSymbolTextField) {
                    parentSymbolField = ((HasSymbolTextField) parentView).getSymbolTextField();
                }
            } else if (parent instanceof MMFrame) {
                MMFrame parentFrame = (MMFrame) parent;
                Object parentView = parentFrame.getMMParentView();
                if (parentView instanceof HasSymbolTextField) {
                    parentSymbolField = ((HasSymbolTextField) parentView).getSymbolTextField();
                }
            }

            // The same field reached both ways is checked only once.
            if (parentSymbolField == ticketSymbolField) {
                parentSymbolField = null;
            }

            // check for the display symbol text and its cycled version
            String sdDisplaySymbol1 = sd.getDisplaySymbolString(true);
            String sdDisplaySymbol2 = sd.getDisplaySymbolString(false);
            // Example: if getDisplaySymbolString(false) gives XYZ, the text xyz or XYZr also
            // matches.
            String sdDisplaySymbol3 = sdDisplaySymbol2 + "r";

            if (ticketSymbolField != null) {
                String text = ticketSymbolField.getTextField().getText();

                // see if it's not the same
                if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text) && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                    ready = false;
                }
            }

            // check if we found a non-matching symbol in my view
            if (ready) {
                // okay, check the parent view
                if (parentSymbolField != null) {
                    String text = parentSymbolField.getTextField().getText();

                    // see if it's not the same
                    if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text) && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                        ready = false;
                    }
                }
            }

            return ready;
        }

        return true;
    }

}
