/*
 * Shows a titled panel with a wrapping prompt and a combo box for picking a message severity
 * threshold. It translates between the numeric severity codes 10, 20, 30 and 50 and combo indexes
 * 0 to 3. The constructor converts the incoming code to an index and preselects it, and
 * getSeverityLevel converts the current selection back. Both switch statements and the item order
 * in initComboBox must therefore stay in step.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class SystemStatusOptionsPane extends JComponent
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String PROMPT_STRING = theStringBundle.getString("SSOP_Prompt");
    private static final String SEVERITY_LEVEL_STRING = theStringBundle.getString("SSOP_SeverityLevelLabel");
    private static final String ALL_MESSAGES_STRING = theStringBundle.getString("SSOP_Low");
    private static final String MEDIUM_STRING = theStringBundle.getString("SSOP_Med");
    private static final String CRITICAL_STRING = theStringBundle.getString("SSOP_Critical");
    private static final String NONE_STRING = theStringBundle.getString("SSOP_None");
    /**
     * Created by initComboBox during construction and read by getSeverityLevel, so it is non-null
     * once the constructor has returned.
     */
    protected JComboBox severityLevelCB;

    public SystemStatusOptionsPane(int severityLevel)
    {
        // Any code other than 10, 20, 30 or 50 falls through the switch and keeps index 0; for
        // example 40 preselects the first item, and getSeverityLevel would then report 10.
        int cbSeverityLevel = 0;

        // map the message severity to its combo box index
        switch (severityLevel)
        {
            case 10:
                cbSeverityLevel = 0;
                break;
            case 20:
                cbSeverityLevel = 1;
                break;
            case 30:
                cbSeverityLevel = 2;
                break;
            case 50:
                cbSeverityLevel = 3;
                break;
        }

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(15, 15, 15, 15));

        JPanel borderPanel = new JPanel(new BorderLayout());

        borderPanel.setOpaque(false);
        borderPanel.setBorder(ViewDefaults.getTitleBorder(""));

        // A read-only text area that can never take focus is used instead of a label so that the
        // prompt wraps at word boundaries inside a fixed box.
        JTextArea promptLabel = new JTextArea(PROMPT_STRING)
        {
            @Override
            public boolean isFocusable()
            {
                return false;
            }
        };

        promptLabel.setEditable(false);
        promptLabel.setFont(getDialogFont());
        // A null background together with setOpaque(false) below lets the titled panel show
        // through behind the text.
        promptLabel.setBackground(null);
        promptLabel.setLineWrap(true);
        promptLabel.setWrapStyleWord(true);
        promptLabel.setMaximumSize(new Dimension(350, 100));
        // Making the preferred size equal to the maximum makes the layout reserve the full 350 by
        // 100 area for the prompt.
        promptLabel.setPreferredSize(promptLabel.getMaximumSize());
        promptLabel.setOpaque(false);

        JLabel severityLevelLabel = new JLabel(SEVERITY_LEVEL_STRING);

        severityLevelLabel.setFont(getDialogFont());

        severityLevelCB = initComboBox();
        // This must follow initComboBox, because selecting an index needs the four items to be
        // present already.
        severityLevelCB.setSelectedIndex(cbSeverityLevel);

        JPanel lowerPanel = new JPanel();

        lowerPanel.setOpaque(false);
        lowerPanel.add(severityLevelLabel);
        lowerPanel.add(severityLevelCB);
        borderPanel.add(promptLabel, BorderLayout.NORTH);
        borderPanel.add(lowerPanel, BorderLayout.SOUTH);
        add(borderPanel, BorderLayout.CENTER);

        setOpaque(false);
    }

    /**
     * During construction the pane has not been added to a container yet, so getParent returns
     * null and the look-and-feel dialog font is used; a parent's font is only picked up when this
     * is called after the pane has been placed.
     */
    private Font getDialogFont()
    {
        Container parent = getParent();

        if (parent != null)
        {
            return parent.getFont();
        }

        return LAFSettings.getDialogFont();
    }

    /**
     * Subclasses may supply their own box, but both index mappings assume these four items in
     * exactly this order.
     */
    protected JComboBox initComboBox()
    {
        JComboBox cbInit = new JComboBox();

        cbInit.addItem(ALL_MESSAGES_STRING);
        cbInit.addItem(MEDIUM_STRING);
        cbInit.addItem(CRITICAL_STRING);
        cbInit.addItem(NONE_STRING);

        return cbInit;
    }

    public int getSeverityLevel()
    {
        int rv = 10;

        // Index -1, when nothing is selected, and any index above 3 reach the default and report
        // 10.
        switch (severityLevelCB.getSelectedIndex())
        {
            case 0:
                rv = 10;
                break;
            case 1:
                rv = 20;
                break;
            case 2:
                rv = 30;
                break;
            case 3:
                rv = 50;
                break;
            default:
                rv = 10;
        }

        return rv;
    }
}
