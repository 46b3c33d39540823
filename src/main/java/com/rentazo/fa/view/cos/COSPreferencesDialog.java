/*
 * A modal-style preferences dialog for the contingent order strategies view, holding a single font
 * tab. The font pane starts from the view's current font, or from FontList's default when the view
 * has none. Save pushes the chosen font straight into the view and records BUTTON_ACTION_OK.
 * Cancel records BUTTON_ACTION_CANCEL. Closing the window only hides the dialog, so callers read
 * getButtonAction afterwards to learn which path was taken. The constructor builds, packs and
 * shows the dialog itself, so creating an instance is enough to display it.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class COSPreferencesDialog extends NiDialog
{

    /**
     * Result codes for buttonAction; it stays BUTTON_ACTION_NONE when the window is closed without
     * pressing either button.
     */
    public static final int BUTTON_ACTION_NONE = -1;
    public static final int BUTTON_ACTION_CANCEL = 0;
    public static final int BUTTON_ACTION_OK = 1;
    public int buttonAction = BUTTON_ACTION_NONE;

    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    NTabbedPane tabbedPanel = new NTabbedPane();
    COSView cosView = null;
    Container parent = null;

    protected NFontPane fontOptionsPane;


    public COSPreferencesDialog(Container parent, COSView cosView)
    {
        super(parent, "Contingent Order Strategies Preferences", true); //$NON-NLS-1$

        // Assigned before getDefaultFont runs two lines below, which reads the font from this
        // view.
        this.cosView = cosView;
        this.parent = parent;

        Properties props = new Properties();

        // The Properties object is empty and getDefaultFont does not read it; the starting font
        // comes only from the view or the FontList fallback.
        fontOptionsPane = new NFontPane(getDefaultFont(props));
        fontOptionsPane.setName(OrderEntryStrings.resourceHandler.getString("tab.name.five")); //$NON-NLS-1$
        tabbedPanel.add(fontOptionsPane);

        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPanel.setChildrenOpaque(false);

        okButton.setText(OrderEntryStrings.resourceHandler.getString("label.button.save"));
        cancelButton.setText(OrderEntryStrings.CANCEL_STRING);

        // create button panel
        java.util.List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        // The button order in the list, Save then Cancel, is the order handed to
        // createButtonPanel.
        JPanel buttonPanel = createButtonPanel(buttonList);

        // add action listeners
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed(e);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });

        // Closing from the title bar hides the dialog like Cancel does, but leaves buttonAction
        // unchanged.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });

        // add keyboard actions
        installKeyboardActions(okButton, cancelButton);

        // put tab panel in insets panel so we can add a border.
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPanel, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        // set layout and add stuff.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(insetsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // pack runs after every component is added so the size comes from the tab and button
        // panels' preferred sizes, and only then is the dialog shown.
        setDefaultLocation(parent);
        this.pack();
        setVisible(true);
    }

    /**
     * Copies the selected font into the given defaults when one is selected, and returns true in
     * every case, with or without a font.
     */
    public boolean saveDefaults(OrderEntryDefaults p_orderEntryDefaults)
    {
        boolean returnFlag = false;

        Font newFont = fontOptionsPane.getSelectedFont();
        if(newFont != null)
        {
            p_orderEntryDefaults.putFont(newFont);
        }
        returnFlag = true;

        return returnFlag;
    }

    /**
     * Prefers the view's current font and falls back to FontList.getDefaultFont when the view has
     * not set one; p_defaults is not consulted.
     */
    private Font getDefaultFont(Properties p_defaults)
    {
        Font returnFont = cosView.getCurrentFont();
        if(returnFont == null)
        {
            returnFont = FontList.getDefaultFont();
        }
        return returnFont;
    }

    /**
     * Only hides the dialog and does not dispose it, so its fields stay readable after it closes.
     */
    protected void close()
    {
        setVisible(false);
    }

    void thisWindowClosing(WindowEvent e)
    {
        close();
    }

    public void cancelButtonActionPerformed(ActionEvent e)
    {
        buttonAction = BUTTON_ACTION_CANCEL;
        close();
    }

    /**
     * A null selection leaves the view's font unchanged, but the result is still recorded as OK.
     */
    public void okButtonActionPerformed(ActionEvent e)
    {
        Font font = fontOptionsPane.getSelectedFont();
        if(font != null)
            cosView.setCurrentFont(font);

        buttonAction = BUTTON_ACTION_OK;
        close();
    }

    public int getButtonAction()
    {
        return buttonAction;
    }

}
