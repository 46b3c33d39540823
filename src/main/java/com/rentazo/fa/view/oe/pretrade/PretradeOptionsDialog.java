/*
 * Shows a modal dialog with a single Font tab, seeded with the listener's current font. OK passes
 * the selected font to fontChanged and closes the dialog; Cancel closes it without notifying.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class PretradeOptionsDialog extends JDialog {

    private Window parent;
    private NFontPane fontPane;
    private PretradeFontChangeListener fontChangeListener;

    public PretradeOptionsDialog(Window owner, PretradeFontChangeListener fontChangeListener) {
        super(owner);
        parent = owner;
        this.fontChangeListener = fontChangeListener;
        // The default modality is application-modal, so setVisible in init blocks and the
        // constructor returns only after the dialog closes.
        setModalityType(DEFAULT_MODALITY_TYPE);
        init();
    }

    private void init() {
        setTitle("Pretrade Analytic Preferences");

        // The listener supplies the initial font, so it must be able to return one before anything
        // is shown.
        fontPane = new NFontPane(fontChangeListener.getFont());

        NTabbedPane tabbedPane = new NTabbedPane();
        tabbedPane.add("Font", fontPane);

        add(tabbedPane, BorderLayout.CENTER);

        MigLayout layout = new MigLayout("", "[right]", "");
        JPanel buttonPanel = new LAFButtonbarPanel(layout);
        // Both buttons share the "buttons" size group so they get the same width, and "push" moves
        // them to the right.
        buttonPanel.add(new JButton(new OKAction()), "push, sg buttons");
        buttonPanel.add(new JButton(new CancelAction()), "sg buttons");
        add(buttonPanel, BorderLayout.SOUTH);

        setLocationRelativeTo(parent);
        pack();
        setVisible(true);
    }

    class OKAction extends AbstractAction {

        public OKAction() {
            putValue(AbstractAction.NAME, "OK");
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            Font font = fontPane.getSelectedFont();
            fontChangeListener.fontChanged(font);
            dispose();
        }

    }

    class CancelAction extends AbstractAction {

        public CancelAction() {
            putValue(AbstractAction.NAME, "Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            dispose();
        }

    }

}
