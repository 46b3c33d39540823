/*
 * Shows a window that stops an order for a symbol and asks the user whether to override, then
 * sends the answer to the order server. The constructor builds a working message from the
 * original, builds the UI through init, and positions the window near its parent. init picks one
 * of two content panels: a compliance panel with an HTML reason when compliance is required for
 * the company and the message carries reason text, or a plain restricted-symbol panel otherwise.
 * OK runs okAction, which rewrites the working message through getOEMessage and getOrderType,
 * optionally checks the user's password, and sends it. Cancel or closing the window runs
 * cancelAction, which sends a refusal only under compliance, and both buttons then dispose the
 * window.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OESymbolOverride extends MainFrame implements ActionListener
{
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Each string serves as both button text and action command, so actionPerformed tells the
     * buttons apart by comparing commands with these values.
     */
    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    private static final String SYMBOL_RESTRICTED_TITLE = theStringBundle.getString("OESO_Symbol_Restricted_TITLE");
    private static final String SYMBOL_RESTRICTED = theStringBundle.getString("OESO_Symbol_Restricted");
    private static final String SYMBOL_RESTRICTED_OVERRIDE = theStringBundle.getString("OESO_Symbol_Restricted_Override");

    private static final String SYMBOL_COMPLIANCE_TITLE = theStringBundle.getString("OESO_Compliance_TITLE");
    private static final String SYMBOL_COMPLIANCE = theStringBundle.getString("OESO_Compliance_Soft_Reject");
    private static final String SYMBOL_COMPLIANCE_OVERRIDE = theStringBundle.getString("OESO_Compliance_Soft_Reject_Override");

    /**
     * Working message that getOEMessage edits in place and that is sent on OK or on a compliance
     * cancel.
     */
    private OEMessage symbolMessage = null;
    /**
     * Only read, by getOrderType, to compare its order IDs.
     */
    private OEMessage originalMessage;
    /**
     * Used only in the constructor, to place the window relative to the parent frame.
     */
    private MainFrame parent;

    public OESymbolOverride(MainFrame parent, OEMessage message)
    {
        this.parent = parent;
        this.originalMessage = message;
        // Every edit made before sending goes to this message; the original is left for
        // getOrderType to read.
        this.symbolMessage = OEMessageFactory.createOEMessage(message);

        init();
        // pack fixes the window size that the offset below is computed from, and the window is
        // shown before it is moved.
        pack();
        setVisible(true);

        Dimension dialogDim = getSize();
        Dimension frameDim = parent.getSize();

        Point location = parent.getLocation();
        int parentY = location.y;

        // Offsets by a quarter of the size difference rather than half, so the window sits toward
        // the parent's top-left; a 1000x800 parent and a 400x200 window give an offset of (150,
        // 150).
        location.translate((frameDim.width - dialogDim.width) / 4, (frameDim.height - dialogDim.height) / 4);

        // A negative y is clamped to 0 only when the parent itself starts at y 0 or lower on
        // screen; a parent with a negative y keeps the negative position.
        if ((location.y < 0) && (parentY >= 0))
        {
            location.y = 0;
        }

        setLocation(location.x, location.y);
    }

    public void init()
    {
        JPanel contentPanel = null;

        String symbol = this.symbolMessage.getSymbol();
        String message = getComplianceReasonMessage();
        // A non-null compliance text selects the compliance layout and title; null means either
        // compliance is not required or no reason was supplied.
        boolean hasComplianceMessage = (message != null);
        if (hasComplianceMessage)
        {
            contentPanel = getComplianceMessagePanel(symbol, message);
        }
        else
        {
            contentPanel = getSymbolRestrictedPanel(symbol);
        }

        JButton okButton = new JButton(OESymbolOverride.OK_STRING);
        JButton cancelButton = new JButton(OESymbolOverride.CANCEL_STRING);

        okButton.setActionCommand(OESymbolOverride.OK_STRING);
        cancelButton.setActionCommand(OESymbolOverride.CANCEL_STRING);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        CellConstraints cell = new CellConstraints();
        // Columns 2 and 4 hold the buttons; grouping them gives both the same width, and the
        // growing outer columns keep the pair centred.
        FormLayout layout = new FormLayout("5dlu:grow, fill:default, 5dlu, fill:default, 5dlu:grow", "2dlu, default, 2dlu");
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(layout);
        buttonPanel.add(okButton, cell.xy(2, 2));
        buttonPanel.add(cancelButton, cell.xy(4, 2));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

        this.setTitle(getDialogTitle(symbol, hasComplianceMessage));
        // Closing from the title bar counts as Cancel, so a compliance refusal is still sent;
        // dispose in close does not raise windowClosing, so the buttons do not trigger this a
        // second time.
        this.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    super.windowClosing(e);
                    cancelAction();
                }
            });
    }

    public JPanel getSymbolRestrictedPanel(String symbol)
    {
        Font font = getMessageFont();
        CellConstraints cell = new CellConstraints();
        NLabel symbolLabel = new NLabel(symbol);
        NLabel stoppedLabel = new NLabel(OESymbolOverride.SYMBOL_RESTRICTED);
        NLabel overrideLabel = new NLabel(OESymbolOverride.SYMBOL_RESTRICTED_OVERRIDE);

        // The symbol label is bolded and enlarged by 1.2 and the two message labels are enlarged
        // by 1.2; changeFontStatic then applies the message font to both panels.
        symbolLabel.setFontStylePct(Font.BOLD, 1.2);
        stoppedLabel.setFontSizeAdjustPct(1.2);
        overrideLabel.setFontSizeAdjustPct(1.2);

        JPanel headerPanel = new JPanel(new FormLayout("pref, pref", "pref"));
        headerPanel.add(symbolLabel, cell.xy(1, 1));
        headerPanel.add(stoppedLabel, cell.xy(2, 1));

        JPanel footerPanel = new JPanel(new FormLayout("pref", "pref"));
        footerPanel.add(overrideLabel, cell.xy(1, 1));

        // A failure to change fonts is logged, and the panel is still built and returned.
        try
        {
            View.changeFontStatic(headerPanel, font);
            View.changeFontStatic(footerPanel, font);
        }
        catch (Exception ex)
        {
            StringOut.printException(ex);
        }

        // The header and override text are framed together by the title border, and an outer panel
        // pads the frame with 9dlu sides.
        JPanel mainPanel = new JPanel(new FormLayout("10dlu, fill:pref:grow, 10dlu", "6dlu, default, 6dlu, default, 8dlu"));
        mainPanel.add(headerPanel, cell.xy(2, 2));
        mainPanel.add(footerPanel, cell.xy(2, 4));
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        JPanel contentPanel = new JPanel(new FormLayout("9dlu, fill:pref:grow, 9dlu", "10dlu, default, 10dlu"));
        contentPanel.add(mainPanel, cell.xy(2, 2));

        return contentPanel;
    }

    /**
     * Same header and footer as the restricted panel but with the compliance strings, with the
     * formatted HTML reason placed between them; here the title border frames only the reason, not
     * the whole content.
     */
    private JPanel getComplianceMessagePanel(String symbol, String complianceMessage)
    {
        Font font = getMessageFont();
        CellConstraints cell = new CellConstraints();
        NLabel symbolLabel = new NLabel(symbol);
        NLabel stoppedLabel = new NLabel(OESymbolOverride.SYMBOL_COMPLIANCE);
        NLabel overrideLabel = new NLabel(OESymbolOverride.SYMBOL_COMPLIANCE_OVERRIDE);

        symbolLabel.setFontStylePct(Font.BOLD, 1.2);
        stoppedLabel.setFontSizeAdjustPct(1.2);
        overrideLabel.setFontSizeAdjustPct(1.2);

        JPanel headerPanel = new JPanel(new FormLayout("pref, pref", "pref"));
        headerPanel.add(symbolLabel, cell.xy(1, 1));
        headerPanel.add(stoppedLabel, cell.xy(2, 1));

        JPanel footerPanel = new JPanel(new FormLayout("pref", "pref"));
        footerPanel.add(overrideLabel, cell.xy(1, 1));

        try
        {
            View.changeFontStatic(headerPanel, font);
            View.changeFontStatic(footerPanel, font);
        }
        catch (Exception ex)
        {
            StringOut.printException(ex);
        }

        HTMLMessagePane htmlMessagePane = new HTMLMessagePane(font);
        htmlMessagePane.setText(complianceMessage);

        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(htmlMessagePane, BorderLayout.CENTER);
        // The outer empty border has zero insets, so only the title border shows around the
        // reason.
        messagePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), ViewDefaults.getTitleBorder()));

        JPanel contentPanel = new JPanel(new FormLayout("10dlu, fill:pref:grow, 10dlu", "6dlu, default, 6dlu, default, 10dlu, default, 8dlu"));
        contentPanel.add(headerPanel, cell.xy(2, 2));
        contentPanel.add(messagePanel, cell.xy(2, 4));
        contentPanel.add(footerPanel, cell.xy(2, 6));

        return contentPanel;
    }

    private Font getMessageFont()
    {
        // Uses the look-and-feel confirm font when one is set, otherwise the default font, and in
        // either case resizes it to ScaleUtil.deriveSize(14) points.
        Font font = LAFSettings.getConfirmFont();
        if (font == null)
        {
            font = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(14));
        }
        else
        {
            font = font.deriveFont((float)ScaleUtil.deriveSize(14));
        }
        return font;
    }

    private String getDialogTitle(String symbol, boolean hasComplianceMessage)
    {
        // The symbol is appended directly to the chosen title string, with no separator added
        // here.
        return (hasComplianceMessage ? SYMBOL_COMPLIANCE_TITLE : SYMBOL_RESTRICTED_TITLE) + symbol;
    }

    private String getComplianceReasonMessage()
    {
        // String field 28419 of the working message is read as the compliance reason.
        String message = this.symbolMessage.getString(28419);
        // Returns null, meaning the restricted panel is used, when compliance is not required for
        // the company or the field is absent or empty.
        if (isComplianceEnabled() && (message != null) && !message.isEmpty())
        {
            // The raw reason is formatted against the working message, then wrapped in an html,
            // body and div document for HTMLMessagePane.
            String softRejectMessage = OEServerMessageFormatter.formatMessage(message, this.symbolMessage);

            StringBuilder builder = new StringBuilder();
            builder.append("<html><body>");
            builder.append("<div>");
            builder.append(softRejectMessage);
            builder.append("</div>");
            builder.append("</body></html>");

            return builder.toString();
        }
        else
        {
            return null;
        }
    }

    public void okAction()
    {
        // The working message is rewritten before the password check, so a failed check leaves it
        // edited but unsent.
        OEMessage oeMsg = getOEMessage();
        if (isComplianceEnabled())
        {
            // Under compliance, boolean field 28424 is set true on OK; cancelAction sends the same
            // field as false.
            oeMsg.replaceField(new OEFieldBoolean(28424, true));
        }

        if (OESettingsData.requirePass())
        {
            // The verifyOwner result chooses the path: -1 shows a not-authorized error, 0 returns
            // silently, and any other value falls through to sending. In all three cases
            // actionPerformed still closes the window afterwards.
            int status = OEViewLogUtil.verifyOwner(this.getFrame(), "username.password.order.entry.dialog.title");

            if (status == -1)
            {
                OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                return;
            }
            else if (status == 0)
            {
                return;
            }
        }

        OEServerConnection.sendMessage(oeMsg);
    }

    public void cancelAction()
    {
        // Without compliance, cancel sends nothing to the server.
        if (isComplianceEnabled())
        {
            OEMessage oeMsg = getOEMessage();
            oeMsg.replaceField(new OEFieldBoolean(28424, false));
            OEServerConnection.sendMessage(oeMsg);
        }
    }

    public boolean isComplianceEnabled()
    {
        // A missing company field reads as 0 through the Optional, and the long is narrowed to int
        // before the lookup; getOEMessage repeats the same lookup to choose the message type.
        int companyId = Optional.ofNullable(this.symbolMessage.getLongValue(495)).orElse(0L).intValue();
        return DataOEMessageFactory.isComplianceRequired(companyId);
    }

    /**
     * Returns the message to be sent based on the original message and the results of this dialog
     *
     * @return The symbol message prepared for sending to the server
     */
    private OEMessage getOEMessage()
    {
        int companyId = Optional.ofNullable(this.symbolMessage.getLongValue(495)).orElse(0L).intValue();
        // Message type 1039 is used when compliance is required for the company, 23 otherwise.
        this.symbolMessage.setType(DataOEMessageFactory.isComplianceRequired(companyId) ? 1039
                                                                                       : 23);

        // Remove the field referenced by field 69 together with field 69 itself
        OEField comdef = this.symbolMessage.findField(69);
        // If field 69 is absent or not a long field, neither deletion happens and only field 45 is
        // removed.
        if (comdef instanceof OEFieldLong)
        {
            this.symbolMessage.deleteField(((OEFieldLong)comdef).getInteger());
            this.symbolMessage.deleteField(69);
        }
        this.symbolMessage.deleteField(45);

        // getOrderType can also overwrite client order ID field 17 on the working message; its
        // result of 1 or 9 is stored as the action field.
        int orderType = getOrderType();
        this.symbolMessage.replaceField(new OEFieldAction(orderType));

        return this.symbolMessage;
    }

    /**
     * Returns the order action for the new message, based on the original message that triggered the restriction
     * request from the server
     *
     * @return 9 when the original message has a main order ID that differs from its client order ID, otherwise 1
     */
    protected int getOrderType()
    {
        int orderType = 1;

        // Both IDs come from the original message, so the field 17 replacement made below on the
        // working message cannot affect the comparison.
        OEFieldString oeMainOrderIDField = (OEFieldString) this.originalMessage.findField(253);
        OEFieldString oeClientOrderIDField = (OEFieldString) this.originalMessage.findField(17);

        // Uses the fields' own equals, and a missing ID on either side keeps action 1; for
        // example, main ID A1 with client ID A2 gives action 9 and sets client ID A1 on the
        // working message.
        if ((oeMainOrderIDField != null) && (oeClientOrderIDField != null) && !(oeMainOrderIDField.equals(oeClientOrderIDField)))
        {
            orderType = 9;

            // Client Order ID is set to the main order ID
            this.symbolMessage.replaceField(new OEFieldString(17, oeMainOrderIDField.getString()));
        }

        return orderType;
    }

    public void close()
    {
        // Hides the window and then disposes it, releasing its native resources; actionPerformed
        // calls this after either button.
        this.setVisible(false);
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        String actionCommand = event.getActionCommand();
        // Commands are matched against the button labels set in init; any other command skips both
        // actions but still closes the window.
        if (actionCommand.compareTo(OK_STRING) == 0)
        {
            okAction();
        }
        else if (actionCommand.compareTo(CANCEL_STRING) == 0)
        {
            cancelAction();
        }
        close();
    }
}
