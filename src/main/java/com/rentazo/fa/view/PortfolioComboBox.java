package com.rentazo.fa.view;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioChangeListener;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.util.OEUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

//-------------------------------------------------------------------------------------------------
/**
 * Editable combo box of portfolios.
 * <p/>
 * The model is loaded from the portfolio collection when the popup opens.
 * </p>
 */
public class PortfolioComboBox
    extends JComboBox
    implements PopupMenuListener, PortfolioChangeListener {

    /**
     * An empty model shared by every clearPortfolios call. The real model is rebuilt each time the
     * popup opens.
     */
    private final ComboBoxModel emptyModel = new DefaultComboBoxModel();
    private PortfolioComboBoxEditor editor;

    public PortfolioComboBox() {
        // Registers with the singleton collection. cleanup() is the only place that removes this
        // listener.
        PortfolioCollection.getInstance().addPortfolioChangeListener(this);
        editor = new PortfolioComboBoxEditor();
        setRenderer(new PortfolioComboBoxRenderer());
        setEditable(true);
        setEditor(editor);
        // Listens to its own popup so the model can be reloaded just before the list shows.
        addPopupMenuListener(this);
    }

    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();

        Dimension prefText =
            editor.getEditorComponent().getPreferredSize();
        // Uses the text field's height but keeps the combo's width, so the box is as tall as a
        // plain text field.
        pref.height = prefText.height;
        return pref;
    }


    public Dimension getMinimumSize() {
        Dimension min = super.getMinimumSize();

        Dimension minText =
            editor.getEditorComponent().getMinimumSize();
        min.height = minText.height;
        return min;
    }

    //-------------------------------------------------------------------------------------------------

    public void setColumns(int columns) {
        // The editor is null until the constructor assigns it, so a call made before then does
        // nothing.
        if (editor != null) {
            editor.setColumns(columns);
        }
    }

    public void cleanup() {
        PortfolioCollection.getInstance().removePortfolioChangeListener(this);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    // guards against re-entry while the popup is reopened with the new model
    boolean willBecomeVisible = false;

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Reopening the popup below fires this method again. The flag turns that nested call into
        // a no-op instead of a reload and recursion.
        if (!willBecomeVisible) {
            // we need to set the model from the collection
            Set<OEFieldPortfolioId> portfolios = PortfolioCollection.getInstance().getPortfolioIDs();

            ComboBoxModel model =
                new DefaultComboBoxModel(portfolios.toArray(new OEFieldPortfolioId[portfolios.size()]));
            // The new model starts with no selection, so the editor keeps the current text.
            model.setSelectedItem(null);

            setModel(model);
            willBecomeVisible = true;

            try {
                JComboBox list = (JComboBox) (e.getSource());
                // Shows the popup again, now backed by the freshly set model.
                list.getUI().setPopupVisible(list, true);
            } finally {
                // Cleared in finally, so a failure while reopening does not make later opens skip
                // the reload.
                willBecomeVisible = false;
            }
        }
    }

    /**
     * Text field whose document refuses input that would form a user name or an invalid portfolio
     * name.
     */
    class ValidatingPortfolioTextField extends JTextField {

        public ValidatingPortfolioTextField() {

        }

        protected Document createDefaultModel() {
            return new PortfolioNamingDocument(this);
        }

        /**
         * Inner class that implements a document to insure valid portfolio names .
         */
        class PortfolioNamingDocument extends PlainDocument {

            private JTextField parentTF;

            public PortfolioNamingDocument(JTextField tf) {
                parentTF = tf;
            }

            /**
             * Inserts the text only if the resulting name is not a user name and is a
             * valid portfolio name; otherwise signals an error.
             *
             * @param offset insert position
             * @param str text to insert
             * @param aSet attributes
             * @throws BadLocationException
             */
            public void insertString(int offset,
                                     String str,
                                     AttributeSet aSet)
                throws BadLocationException {
                // A null insert is ignored silently, with no beep.
                if (str == null) {
                    return;
                }

                // The check uses the existing text with str inserted at offset. For example, text
                // "ac" plus "b" at offset 1 is checked as "abc".
                String name = getText(0, offset) + str + getText(offset, getLength() - offset);
                PortfolioCollection pc = PortfolioCollection.getInstance();

                // A name that matches a user name is refused even when it is also a valid
                // portfolio name.
                if (!pc.isValidUserName(name)) {
                    if (pc.isValidPortfolioName(name)) {
                        super.insertString(offset, str, aSet);
                        // Resets the field to the look-and-feel text field colour, which clears
                        // any error tint.
                        parentTF.setBackground(UIManager.getColor("TextField.background"));
                    } else {
                        notifyError(parentTF);
                    }
                } else {
                    notifyError(parentTF);
                }
            }

            /**
             * Beeps and briefly flashes the component red.
             *
             * @param component component to flash
             */
            private void notifyError(JComponent component) {
                // Blocks the calling thread for about 60 ms. paintImmediately is needed because a
                // queued repaint would not draw until after the sleeps.
                Toolkit.getDefaultToolkit().beep();

                Color backgroundColor = component.getBackground();
                component.setBackground(Color.red);
                component.paintImmediately(component.getVisibleRect());
                try {
                    Thread.sleep(30);
                } catch (InterruptedException ie) {
                }
                // Restores the colour that was read before the flash.
                component.setBackground(backgroundColor);
                component.paintImmediately(component.getVisibleRect());
                try {
                    Thread.sleep(30);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Maps the text field to OEFieldPortfolioId items. Action listeners are ignored, so the combo
     * receives no action events from this editor.
     */
    class PortfolioComboBoxEditor implements ComboBoxEditor {
        JTextField textField;
        private OEFieldPortfolioId value;

        //--------------------------------------------------------------------------------------------------------------
        public PortfolioComboBoxEditor() {
            textField = new ValidatingPortfolioTextField();
        }

        /**
         * <br><b>Synopsis:</b><div style="margin-left: 1cm;">
         * null method. as the text field can not get fancy.</div>
         *
         * @param l ActionListener
         */
        public void addActionListener(ActionListener l) {
        }

        /**
         * <br><b>Synopsis:</b><div style="margin-left: 1cm;">
         * Get the text field which is the actual editor component</div>
         *
         * @return Component as a TextField
         */
        public Component getEditorComponent() {
            return textField;
        }

        /**
         * <br><b>Synopsis:</b></br><div style="margin-left: 1cm;">
         * Get the item value from the text field</div>
         * <br><b>Synopsis:</b></br><div style="margin-left: 1cm;">
         * If the value of the text field is the same as the stored value then
         * return the stored value, if not construct and return a new portfolio id
         * when it is valid
         * </div>
         *
         *  @return Object portfolio
         */
        public Object getItem() {

            String newPortfolioName = textField.getText();

            // Null, empty or all-blank text yields null.
            if (newPortfolioName != null && newPortfolioName.trim().length() > 0) {
                newPortfolioName = newPortfolioName.trim();

                // A case-insensitive name match returns the stored id, keeping its user part,
                // instead of building a new id from the name.
                if (value != null && newPortfolioName.equalsIgnoreCase(value.getPortfolioName())) {
                    return value;
                } else {
                    OEFieldPortfolioId portfolio =
                        OEUtil.createOEFieldPortfolioId(newPortfolioName);

                    // Text that does not form a valid id yields null rather than an invalid id.
                    if (OEUtil.isPortfolioIdValid(portfolio)) {
                        return portfolio;
                    } else {
                        return null;
                    }

                }
            } else {
                return null;
            }
        }

        /**
         * <br><b>Synopsis:</b></br><div style="margin-left: 1cm;">
         * null method. as the text field can not get fancy.</div>
         *
         * @param l ActionListener
         */
        public void removeActionListener(ActionListener l) {
        }

        /**
         * <br><b>Synopsis:</b></br><div style="margin-left: 1cm;">
         * Select the text of the text field</div>
         */
        public void selectAll() {
            textField.selectAll();
        }

        /**
         * <br><b>Synopsis:</b></br><div style="margin-left: 1cm;">
         * Set the text field value with the name of the given portfolio</div>
         *
         *  @param item portfolio
         */
        public void setItem(Object item) {
            // Items that are not portfolios, including null, leave both the text and the stored
            // value unchanged.
            if (item instanceof OEFieldPortfolioId) {
                value = (OEFieldPortfolioId) item;
                textField.setText(value.getPortfolioName());
            }
        }

        public void setColumns(int columns) {
            textField.setColumns(columns);
        }
    }

    //----------------------------------------------------------------------------------------------------

    class PortfolioComboBoxRenderer extends JLabel implements ListCellRenderer {

        private String userName;

        public PortfolioComboBoxRenderer() {
            // Opaque, so the per-cell background colours are actually painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            // The user ID is cached on the first render and not refreshed. A null ID is fetched
            // again on later renders.
            if (userName == null) {
                userName = OEServerConnection.getOEUserID();
            }
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            if (value instanceof OEFieldPortfolioId) {
                OEFieldPortfolioId portfolio = (OEFieldPortfolioId) value;

                // Portfolios owned by the current user show only their name. Others also show the
                // owner in gray.
                if (userName != null && userName.equalsIgnoreCase(portfolio.getUserName())) {
                    setText(portfolio.getPortfolioName());
                } else {
                    setText("<html>" + portfolio.getPortfolioName() +
                        " <i style='color:gray'>" +
                        portfolio.getUserName() +
                        "</i></font></html>");
                }
            } else if (value instanceof String) {
                // A single space keeps a String row at normal text height, where empty text would
                // collapse it.
                setText(" ");
            }
            // The same label instance is returned for every cell.
            return this;
        }
    } // end of class PortfolioComboBoxRenderer


    /**
     * Only clearing is handled, because the model is rebuilt from the collection whenever the
     * popup opens.
     */
    public void addPortfolio(OEFieldPortfolioId portfolio,
                             String user,
                             int account,
                             boolean completed,
                             String targetID) {
        // not interested
    }

    public void clearPortfolios() {
        // The model swap goes through InvokeLater rather than running on the notifying thread.
        new InvokeLater() {
            public void run() {
                setModel(emptyModel);
            }
        }.invoke();
    }


    public void removePortfolio(OEFieldPortfolioId portfolio, String targetID) {
        // not interested.
    }

    public void portfolioTargetModify(OEFieldPortfolioId portfolio,
                                      String targetsUser,
                                      int targetsAccount,
                                      boolean complete,
                                      String targetID) {
        // not interested.
    }

    public void setTextEmpty() {
        // The editor's component is created as a ValidatingPortfolioTextField, so this cast holds.
        ValidatingPortfolioTextField textField = (ValidatingPortfolioTextField) editor.getEditorComponent();
        // Clears only the text; the selected item stays as it was.
        textField.setText("");
    }

    public void selectEmptyPortfolio() {
        ValidatingPortfolioTextField textField = (ValidatingPortfolioTextField) editor.getEditorComponent();
        textField.setText("");
        // setSelectedIndex goes through setSelectedItem below, which refills the text with item
        // 0's name when that item is a portfolio.
        if (getModel().getSize() > 0) {
            setSelectedIndex(0);
        }
    }

    public void setSelectedItem(Object anObject) {
        ValidatingPortfolioTextField textField = (ValidatingPortfolioTextField) editor.getEditorComponent();
        // Writes the portfolio name into the field directly. Other values, including null, leave
        // the text as it is.
        if (anObject instanceof OEFieldPortfolioId) {
            OEFieldPortfolioId value = (OEFieldPortfolioId) anObject;
            textField.setText(value.getPortfolioName());
        }
        super.setSelectedItem(anObject);
    }
}
