/*
 * Manages the "create target" option of an order ticket. The option shows either as a checkbox or,
 * when settings keep it always on, as a fixed label; its state tints and frames the ticket's field
 * panel, switches the toolbar's reference ID and is reported to the OEView. A create request is
 * stamped with the logon user and a unique ID, sent to the order server, and matched against
 * accepted broadcast replies carrying that ID; a match is merged into the original message and the
 * symbol field cycles to the new target on the Swing thread. Public helpers fill the outgoing
 * message with symbol data, reference ID, term and notes, and dispose detaches the listeners so
 * later state changes and sends do nothing.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Acts as the checkbox's ActionListener, but is registered only while the option is supported;
 * setSupported adds and removes it.
 */
public class CreateTargetTicket implements ActionListener
{
    @SuppressWarnings({"StaticVariableMayNotBeInitialized", "StaticVariableUsedBeforeInitialization"})
    private static final long minExpirationGap = Long.parseLong(System.getProperty("minExpirationGap", "5"));

    public static final String CREATE_TARGET_LABEL = "Create Target";
    public static final String CREATE_TARGET_ONLY = "Create Target Only";

    private TargetNotifyHandler targetNotifyHandler = null;

    private JPanel createTargetPanel = null;
    private JCheckBox createTargetCheckBox = null;
    private NLabel createTargetOnlyLabel = null;

    private Color customColor = null;
    private Color targetCreatePanelTint = null;
    private Color targetCreateColor = null;
    private Color targetCreateBorderColor = null;

    private ActionListener selectionAction = null;

    private boolean supported = false;
    private boolean changeOrder = false;

    private Icon targetIcon = null;

    private MainTicketFieldsPanel mainCustomTicketFieldsPanel = null;
    private OECustomTicket.CreateTargetSettings createTargetSettings = null;

    private OEView oeView = null;

    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Checks a feature flag on the master user; the keep and select-on-open getters and the
     * visibility rules all depend on it.
     */
    public static boolean isCreateTargetFeatureSupported()
    {
        return UserData.getMasterUser().isFeatureEnabled(121);
    }

    /**
     * Both the checkbox and the "Create Target Only" label go into the same single FormLayout
     * cell, so they overlap and visibility decides which one shows; the checkbox starts visible.
     */
    public CreateTargetTicket(OEView view)
    {
        this.oeView = view;
        initTargetImageIcon();
        this.createTargetOnlyLabel = new NLabel(CREATE_TARGET_ONLY, targetIcon);
        this.createTargetOnlyLabel.setFontBold();
        this.createTargetOnlyLabel.setName("label.create.target");
        this.createTargetOnlyLabel.setBorder(BorderFactory.createEmptyBorder());
        this.createTargetOnlyLabel.setIconTextGap(2);

        // The preferred width grows by 23 scaled pixels to leave room for the 20-pixel icon
        // painted at the right edge when selected, and minimum equals preferred so the layout
        // cannot squeeze that space away.
        this.createTargetCheckBox = new JCheckBox(CREATE_TARGET_LABEL)
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension pref = super.getPreferredSize();
                pref.width += ScaleUtil.deriveSize(23);
                return pref;
            }

            @Override
            public Dimension getMinimumSize()
            {
                return getPreferredSize();
            }

            @Override
            public void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                int w = getWidth();
                int h = getHeight();
                // Components smaller than 50x10 skip the icon, since it would not fit.
                if (w < 50 || h < 10)
                {
                    return;
                }

                if (isSelected() && targetIcon != null)
                {
                    // The icon is placed 21 scaled pixels from the right and centered vertically;
                    // unscaled, a height of 24 gives y = (24 - 20) / 2 = 2.
                    targetIcon.paintIcon(this, g, w - ScaleUtil.deriveSize(21), (h - ScaleUtil.deriveSize(20)) / 2);
                }
            }
        };
        this.createTargetCheckBox.setName("checkbox.create.target");
        this.createTargetCheckBox.setOpaque(false);
        this.createTargetCheckBox.setBorder(BorderFactory.createEmptyBorder());
        this.createTargetCheckBox.setMargin(new Insets(0, 0, 0, 0));
        this.createTargetCheckBox.setIconTextGap(3);

        this.createTargetCheckBox.setVisible(true);
        this.createTargetOnlyLabel.setVisible(false);

        CellConstraints cell = new CellConstraints();
        this.createTargetPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        this.createTargetPanel.add(this.createTargetCheckBox, cell.xy(1, 1, "L,C"));
        this.createTargetPanel.add(createTargetOnlyLabel, cell.xy(1, 1));
        this.createTargetPanel.setOpaque(false);
    }

    public void dispose()
    {
        // compareAndSet makes the teardown run only once, however many times dispose is called.
        if (disposed.compareAndSet(false, true))
        {
            if (this.selectionAction != null)
            {
                this.createTargetCheckBox.removeActionListener(this.selectionAction);
                this.selectionAction = null;
            }

            disposeTargetNotifyHandler();
        }
    }

    private void initTargetImageIcon()
    {
        this.targetIcon = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/target.svg", Integer.valueOf(20));
    }

    /**
     * Returns false until initSettings has supplied settings, and while the feature flag or
     * support is off.
     */
    public boolean isKeepCreateTargetSelected()
    {
        boolean keepSelected = false;
        if (isCreateTargetFeatureSupported() && isSupported() && this.createTargetSettings != null)
        {
            if (this.createTargetSettings.isKeepCreateTargetSelected()) keepSelected = true;
        }
        return keepSelected;
    }

    public boolean isSelectCreateTargetOnOpen()
    {
        boolean keepSelected = false;
        if (isCreateTargetFeatureSupported() && isSupported() && this.createTargetSettings != null)
        {
            if (this.createTargetSettings.isSelectCreateTargetOnOpen()) keepSelected = true;
        }
        return keepSelected;
    }


    /**
     * When turning support off, the flag is assigned last, so setSelected and
     * handleCreateTargetStateChanged during this call still see the previous value.
     */
    public void setSupported(boolean supported)
    {
        if (!supported)
        {
            // Deselecting first clears the tint and reference ID state through the handler while
            // support is still on.
            setSelected(false);
            if (selectionAction != null)
            {
                this.createTargetCheckBox.removeActionListener(this.selectionAction);
                selectionAction = null;
            }
        }
        else
        {
            // The flag is set before the listener is registered and the handler runs, so the
            // handler's isSupported checks pass and the tint and reference ID are refreshed at
            // once.
            this.supported = supported;
            // The null check keeps repeated setSupported(true) calls from registering the listener
            // twice.
            if (selectionAction == null)
            {
                this.selectionAction = this;
                this.createTargetCheckBox.addActionListener(this.selectionAction);
                handleCreateTargetStateChanged();
            }
        }

        this.supported = supported;
    }

    public boolean isSupported()
    {
        return this.supported;
    }


    public void setIsChangeOrder(boolean changeOrder)
    {
        this.changeOrder = changeOrder;
        if (this.createTargetCheckBox != null)
        {
            // While an existing order is being changed, both the checkbox and the label are
            // hidden; otherwise the label shows only when the keep setting holds, and the checkbox
            // shows in all other cases.
            boolean allowVisible = !changeOrder && isCreateTargetFeatureSupported();
            this.createTargetCheckBox.setVisible(allowVisible && !isKeepCreateTargetSelected());
            this.createTargetOnlyLabel.setVisible(allowVisible && isKeepCreateTargetSelected());

            if (changeOrder)
            {
                setSelected(false);
            }
            else
            {
                // Returning to a new order restores the default selection from the settings.
                setDefaultSettingsInit();
            }
            this.createTargetPanel.invalidate();
            this.createTargetPanel.revalidate();
        }
    }

    //set text and mnemonic for both 'Create Target' checkbox and 'Create Target Only' label
    public void setTextAndMnemonic(String label)
    {
        // A null or empty label restores both default texts; any other label goes through
        // NSwingUtils.setTextAndMnemonic for the checkbox, while the label receives the string
        // unchanged.
        if (label == null || label.isEmpty())
        {
            this.createTargetCheckBox.setText(CREATE_TARGET_LABEL);
            this.createTargetOnlyLabel.setText(CREATE_TARGET_ONLY);
        }
        else
        {
            NSwingUtils.setTextAndMnemonic(createTargetCheckBox, label, null);
            this.createTargetOnlyLabel.setText(label);
        }
    }

    /**
     * Returns the panel holding both components, not the checkbox alone; label must be non-null,
     * and the label text is reset only when the default checkbox text is passed.
     */
    public JComponent getCreateTargetCheckBox(String label)
    {
        createTargetCheckBox.setText(label);
        if (label.equals(CREATE_TARGET_LABEL))
        {
            this.createTargetOnlyLabel.setText(CREATE_TARGET_ONLY);
        }

        return (this.createTargetPanel);
    }

    /**
     * Creates the panel that gets tinted and framed while the option is selected; until this is
     * called, background updates find no panel and change nothing.
     */
    public JPanel initCreateTargetIndicatorPanel(LayoutManager layout)
    {
        this.mainCustomTicketFieldsPanel = new MainTicketFieldsPanel(layout);
        return this.mainCustomTicketFieldsPanel;
    }

    public void initSettings(OECustomTicket.CreateTargetSettings settings)
    {
        // Cached colors are cleared so the next lookup recomputes them from the new settings and
        // the current theme.
        this.customColor = null;
        this.targetCreatePanelTint = null;
        this.targetCreateColor = null;
        this.targetCreateBorderColor = null;

        if (settings == null) settings = new OECustomTicket.CreateTargetSettings();
        this.createTargetSettings = settings;

        boolean useCustomColor = settings.isUseCustomTargetCueColor();
        Color color = settings.getCreatingTargetCueColor();
        if (useCustomColor && color != null)
        {
            customColor = color;
        }

        // The panel's border colors are reloaded at once so a changed custom color shows on the
        // next paint.
        if (mainCustomTicketFieldsPanel != null) mainCustomTicketFieldsPanel.resetColors();

        // Reads the settings directly, so the checkbox is checked even while unsupported;
        // isSelected still reports false in that case.
        setSelected(createTargetSettings.isSelectCreateTargetOnOpen() ||
                    createTargetSettings.isKeepCreateTargetSelected());

        if (this.createTargetCheckBox != null)
        {
            boolean allowVisible = !changeOrder && isCreateTargetFeatureSupported();
            this.createTargetCheckBox.setVisible(allowVisible && !isKeepCreateTargetSelected());
            this.createTargetOnlyLabel.setVisible(allowVisible && isKeepCreateTargetSelected());
            this.createTargetPanel.invalidate();
            this.createTargetPanel.revalidate();
        }
    }

    /**
     * Does nothing before initSettings; otherwise selects when either the select-on-open or the
     * keep setting passes its gated check.
     */
    public void setDefaultSettingsInit()
    {
        if (createTargetSettings != null)
        {
            boolean defaultSelected = false;
            if (isSelectCreateTargetOnOpen() ||
                isKeepCreateTargetSelected())
            {
                defaultSelected = true;
            }
            setSelected(defaultSelected);
        }
    }

    /**
     * After the ticket is cleared, only the keep setting re-selects the option; select-on-open is
     * not applied here.
     */
    public void clearTicketField()
    {
        boolean defaultSelected = false;
        if (isKeepCreateTargetSelected())
        {
            defaultSelected = true;
        }

        setSelected(defaultSelected);
    }


    /**
     * The listener is detached around the programmatic change, and the state handler is then
     * called directly and synchronously instead.
     */
    public void setSelected(boolean flag)
    {
        if (this.createTargetCheckBox != null)
        {
            if (this.selectionAction != null)
            {
                this.createTargetCheckBox.removeActionListener(this.selectionAction);
            }

            this.createTargetCheckBox.setSelected(flag);

            if (this.selectionAction != null)
            {
                this.createTargetCheckBox.addActionListener(this.selectionAction);
            }

            handleCreateTargetStateChanged();
        }
    }

    /**
     * Reports false while unsupported even when the checkbox is checked; the state handler and the
     * panel border read the checkbox directly instead.
     */
    public boolean isSelected()
    {
        if (this.createTargetCheckBox != null && this.supported)
        {
            return this.createTargetCheckBox.isSelected();
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // User clicks are handled later on the event thread, after the current event has finished
        // dispatching.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                handleCreateTargetStateChanged();
            }
        });
    }

    private void handleCreateTargetStateChanged()
    {
        // After dispose, the tint, reference ID and view notification are skipped; otherwise they
        // run in that order.
        if (!disposed.get())
        {
            updateCreateTargetBgColor();
            updateSelectedRefIDState();

            oeView.createTargetStateChanged(this.createTargetCheckBox.isSelected());
        }
    }

    private Color getCreateTargetPanelTint()
    {
        if (this.targetCreatePanelTint == null)
        {
            Color bg = LAFSettings.getPanelBgColor();
            // Cached blend of the panel background and the target color, with weights 0.80 and
            // 0.20.
            this.targetCreatePanelTint = LAFTheme.blendColor(bg, getCreateTargetColor(), 0.80, .20);
        }
        return this.targetCreatePanelTint;
    }

    private Color getCreateTargetColor()
    {
        if (this.targetCreateColor == null)
        {
            if (this.customColor != null)
            {
                this.targetCreateColor = this.customColor;
            }
            else
            {
                // Without a custom color, a violet is derived from the background luminosity: lum
                // 240 gives B = 100, G = 20, R = 80, while lum 30 gives B = 170, G = 34, R = 136,
                // so darker backgrounds get a brighter color.
                Color bg = LAFSettings.getPanelBgColor();
                int lum = ImageUtil.getLuminosity(bg);
                int B = 180 - lum / 3;
                int G = (int) (B * .20);
                int R = (int) (B * .80);
                this.targetCreateColor = new Color(R, G, B);
            }
        }

        return this.targetCreateColor;
    }

    private Color getCreateTargetBorderColor()
    {
        if (this.targetCreateBorderColor == null)
        {
            // A custom color replaces both the fill color and the border color; otherwise the
            // border uses the fixed value below.
            if (this.customColor != null)
            {
                this.targetCreateBorderColor = this.customColor;
            }
            else
            {
                this.targetCreateBorderColor = new Color(200, 0, 220);
            }
        }

        return this.targetCreateBorderColor;
    }

    private void updateCreateTargetBgColor()
    {
        if (this.createTargetCheckBox != null)
        {
            // Only JPanel backgrounds change: the tint while the option is selected and supported,
            // and the theme's panel color otherwise.
            if (isSupported() && isSelected())
            {
                Color bg = getCreateTargetPanelTint();
                setPanelBackgroundRecursive(this.mainCustomTicketFieldsPanel, bg);
            }
            else
            {
                Color bg = LAFSettings.getPanelBgColor();
                setPanelBackgroundRecursive(this.mainCustomTicketFieldsPanel, bg);
            }
        }
    }

    private void updateSelectedRefIDState()
    {
        // Unsupported or without defaults, the toolbar's reference ID is left as it is.
        if (isSupported() && oeView != null)
        {
            OrderEntryDefaults defaults = oeView.getDefaults();
            if (defaults == null)
            {
                return;
            }

            //if create target is selected, enable refID of the ticket; editability comes from the defaults.
            if (this.isSelected())
            {
                OEToolBar oeToolBar = oeView.getToolBar();
                if (oeToolBar != null)
                {
                    // While selected, the reference ID is enabled and its editability comes from
                    // the defaults property, which is false when unset.
                    boolean refIDEditable = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
                    oeToolBar.setRefIDEnabled(true);
                    oeToolBar.setRefIDEditable(refIDEditable);
                }
            }
            else
            {
                OEToolBar oeToolBar = oeView.getToolBar();
                if (oeToolBar != null)
                {
                    String userRefID = null;

                    // While not selected, editability comes from OERefIDsData instead of the
                    // defaults.
                    boolean refIDEditable = OERefIDsData.isEditableCB();

                    NTarget target = oeView.getTargetPluginSelectedTarget();
                    if (target != null)
                    {
                        userRefID = target.getUserRefID();
                    }

                    // A user reference ID from the target plugin's selected target takes
                    // precedence over the default reference ID stored in settings for the current
                    // symbol.
                    if (Util.isNotEmpty(userRefID))
                    {
                        oeToolBar.setRefIDEnabled(true);
                        oeToolBar.setRefID(userRefID);
                        oeToolBar.setRefIDEnabled(true);
                        oeToolBar.setRefIDEditable(refIDEditable);
                    }
                    else
                    {
                        //no refID from a target, revert defaults.
                        String defaultRefIDString = OESettingsData.getRefID(oeView.getOrderSymbolData());
                        oeToolBar.setRefIDEnabled(true);
                        oeToolBar.setRefID(defaultRefIDString);
                        oeToolBar.setRefIDEditable(refIDEditable);
                    }
                }
            }
        }
    }

    /**
     * Walks the whole tree, including the root: every JPanel gets the color, and the children of
     * other containers are still visited.
     */
    private void setPanelBackgroundRecursive(Component component, Color bg)
    {
        if (component == null)
        {
            return;
        }

        if (component instanceof JPanel)
        {
            component.setBackground(bg);
        }

        if (component instanceof Container)
        {
            Component[] components = ((Container) component).getComponents();
            for (int i = 0; i < components.length; i++)
            {
                setPanelBackgroundRecursive(components[i], bg);
            }
        }
    }

    /**
     * Field panel that draws a two-pixel frame while the checkbox is checked; color2 is color1 at
     * alpha 128.
     */
    private class MainTicketFieldsPanel extends JPanel
    {
        Color color1 = null;
        Color color2 = null;

        MainTicketFieldsPanel(LayoutManager layout)
        {
            super(layout);
        }

        public void resetColors()
        {
            // Called from initSettings and lazily from paint on the first draw.
            this.color1 = getCreateTargetBorderColor();
            this.color2 = new Color(this.color1.getRed(), this.color1.getGreen(), this.color1.getBlue(), 128);
        }

        @Override
        public void paint(Graphics g)
        {
            // The width is reduced by 2 before drawing. A width of 100 gives w = 98, so the outer
            // rectangle spans x 0..97 and the inner one spans 1..96. Panels narrower than 3 pixels
            // skip painting entirely, children included.
            int w = getWidth() - 2;
            int h = getHeight();
            if (w <= 0 || h <= 0)
            {
                return;
            }

            super.paint(g);

            if (this.color1 == null) resetColors();

            //if create target is selected, display border of panel, else still paint the panel
            if (createTargetCheckBox != null &&
                createTargetCheckBox.isSelected())
            {
                Graphics2D g2d = (Graphics2D) g;

                g2d.setColor(this.color1);
                g2d.drawRect(0, 0, w - 1, h - 1);
                g2d.setColor(this.color2);
                g2d.drawRect(1, 1, w - 3, h - 3);
            }
        }
    }

    //create target call with all information to pass through
    public void doCreateTargetAndCycle(final SymbolData symbolData, final OEMessage createTargetMessage)
    {
        if (disposed.get()) return;

        createTargetMessage.setString(517, getOELogonUserName());
        createTargetMessage.setString(9, getOELogonUserName());
        createTargetMessage.setBoolean(36905, true);

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Dispose is checked again because it may have run between scheduling and
                // execution.
                if (disposed.get()) return;

                // The broadcast listener is registered on the first create and stays registered
                // until dispose.
                initTargetNotifyHandler();
                if (targetNotifyHandler != null) targetNotifyHandler.createTargetAndListen(symbolData, createTargetMessage);
            }
        });
    }

    private void initTargetNotifyHandler()
    {

        if (this.targetNotifyHandler == null)
        {
            this.targetNotifyHandler = new TargetNotifyHandler();
            TMSystem.targetPluginProvider().addBroadcastListener(targetNotifyHandler);
        }
    }

    private void disposeTargetNotifyHandler()
    {
        if (targetNotifyHandler != null)
        {
            TMSystem.targetPluginProvider().removeBroadcastListener(targetNotifyHandler);
            this.targetNotifyHandler.dispose();
            this.targetNotifyHandler = null;
        }
    }

    /**
     * Tracks one pending request at a time: a new request overwrites the previous ID, so a reply
     * to the earlier request is ignored. The lock guards the pending fields shared by the sending
     * and notification paths.
     */
    private class TargetNotifyHandler extends PortfolioServiceAdapter
    {
        private final Object activeTargetLock = new Object();
        private boolean creatingTarget = false;
        private String activeCreateTargetID = null;
        private OEMessage activeCreateTargetMessage = null;
        private SymbolData activeSymbolData = null;

        public TargetNotifyHandler()
        {
        }

        /**
         * Clears the pending request so that a late reply no longer matches.
         */
        public void dispose()
        {
            activeCreateTargetID = null;
            activeCreateTargetMessage = null;
            activeSymbolData = null;
            creatingTarget = false;
        }

        public void createTargetAndListen(final SymbolData symbolData, final OEMessage createTargetMessage)
        {
            if (disposed.get()) return;

            synchronized (this.activeTargetLock)
            {
                this.creatingTarget = true;
                // The ID is stored and written into the message under the lock, so a reply cannot
                // be checked against a half-set request.
                this.activeCreateTargetID = getCreateTargetID();  //to make sure target is yours
                this.activeCreateTargetMessage = createTargetMessage;
                this.activeSymbolData = symbolData;
                createTargetMessage.setString(286, this.activeCreateTargetID);
            }

            // The sent time and the send itself happen outside the lock.
            long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
            createTargetMessage.addField(new OEFieldDateTime(435, sentTime));

            StringOut.println("Creating Target\n" + createTargetMessage.toString(2));
            OEServerConnection.sendMessage(createTargetMessage, 1022);
        }

        private String getCreateTargetID()
        {
            // The format is "{CT}", the connect ID, ":" and the current milliseconds; for example,
            // connect ID 42 at millisecond 1234 gives "{CT}42:1234".
            return "{CT}" + oeView.getConnectID() + ":" + System.currentTimeMillis();
        }

        @SuppressWarnings({"UnusedAssignment"})
        @Override
        public void portfolioQueryStarted()
        {
        }

        @SuppressWarnings({"LocalVariableHidesMemberVariable"})
        @Override
        public void portfolioNotify(OrderMessage message)
        {
            if (disposed.get()) return;

            String createTargetID = message.getString(286);
            OEFieldBoolean isAcceptedField = message.getBoolean(36905);
            // A missing acceptance field counts as not accepted, and the message is then ignored.
            final boolean isAccepted = isAcceptedField != null && isAcceptedField.getBoolean();

            if (createTargetID != null && isAccepted)
            {
                boolean doNotify = false;
                final OEMessage origCreateMessage;
                final SymbolData symbolData;
                synchronized (this.activeTargetLock)
                {
                    // A match consumes the pending request under the lock, so a repeated copy of
                    // the same reply does nothing.
                    if (this.creatingTarget && createTargetID.equals(this.activeCreateTargetID))
                    {
                        doNotify = true;
                        origCreateMessage = this.activeCreateTargetMessage;
                        symbolData = this.activeSymbolData;

                        this.activeCreateTargetID = null;
                        this.activeCreateTargetMessage = null;
                        this.activeSymbolData = null;
                        this.creatingTarget = false;
                    }
                    else
                    {
                        origCreateMessage = null;
                        symbolData = null;
                    }
                }

                if (doNotify)
                {
                    // The reply's fields are appended to the original request, the calculated
                    // fields are added, and the target is built off the event thread; only the
                    // symbol-field cycle runs on it.
                    origCreateMessage.append(message.toOEMessage());
                    addOECalculatedFields(origCreateMessage);
                    final SymbolData targetSymbolData = symbolData;
                    final NTarget tmpTarget = new NTarget(origCreateMessage);
                    if (targetSymbolData != null) tmpTarget.setSymbolData(targetSymbolData);

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            OESymbolTextField symboField = oeView.getSymbolTextField();
                            if (symboField != null) symboField.simulateCycleTargetEvent(targetSymbolData, tmpTarget);
                        }
                    });
                }
            }
        }

        /**
         * replaceField overwrites any existing values: the message's share count goes into two
         * fields, and the rest are reset to zero.
         */
        private void addOECalculatedFields(OEMessage targetMessage)
        {
            int shares = targetMessage.getNumShares();
            targetMessage.replaceField(new OEFieldLong(36872, shares));
            targetMessage.replaceField(new OEFieldLong(36873, shares));

            //set these to zero
            targetMessage.replaceField(new OEFieldLong(65503, 0));
            targetMessage.replaceField(new OEFieldLong(65502, 0));
            targetMessage.replaceField(new OEFieldLong(36951, 0));
            targetMessage.replaceField(new OEFieldLong(36884, 0));
            targetMessage.replaceField(new OEFieldLong(36877, 0));
            targetMessage.replaceField(new OEFieldLong(36876, 0));
            targetMessage.replaceField(new OEFieldLong(36871, 0));
            targetMessage.replaceField(new OEFieldDouble(36870, 0.0));
        }
    }

    //use current select symbol to create a RELEVANT create target message: you should always send the latest of the symbol/price for example
    public boolean addCreateTargetSymbolFields(OEMessage targetMessage, SymbolData symbolData)
    {
        boolean complete = false;

        try
        {
            targetMessage.replaceField(new OEFieldString(19, symbolData.getRentazoSymbol()));
            OEUtil.addSecurityType(targetMessage, symbolData);
            OEUtil.addInstrumentType(targetMessage, symbolData);
            if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData))
            {
                OEUtil.addContractSize(targetMessage, symbolData);
                OEUtil.addTickValue(targetMessage, symbolData);
            }
            OEUtil.addCMEMultiplier(targetMessage, symbolData);
            OEUtil.appendSymbology(symbolData, targetMessage);

            targetMessage.addField(new OEFieldLong(350, oeView.getSymbolDisplayPriceBase(symbolData)));
            OEUtil.addCurrency(targetMessage, symbolData);

            //add some fields to the ticket
            String bidPrice = symbolData.getAttribute(35).toString();
            String askPrice = symbolData.getAttribute(34).toString();
            String lastPrice = symbolData.getAttribute(116).toString();
            targetMessage.setString(269, Long.toString(OEServerConnection.getOEServerDateTimeBestGuess()));
            targetMessage.setString(268, Long.toString(symbolData.getVolume()));
            targetMessage.setString(267, lastPrice);
            targetMessage.setString(266, bidPrice);
            targetMessage.setString(265, askPrice);
            complete = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            orderError();
        }
        return (complete);
    }

    /**
     * The toolbar's reference ID is upper-cased and copied into one or both message fields,
     * depending on the settings. Nothing is added when the toolbar is missing or empty, and
     * settings must be initialized whenever a reference ID is present.
     */
    public void addCreateTargetRefID(OEMessage targetMessage)
    {
        String refID = null;
        boolean refIDSet = false;
        OEToolBar toolBar = oeView.getToolBar();
        if (toolBar != null)
        {
            refID = toolBar.getRefID();
            if (refID != null && refID.length() > 0) refIDSet = true;
        }

        if (refIDSet)
        {
            refID = refID.toUpperCase();
            if (createTargetSettings.isSetTargetRefID())
            {
                targetMessage.replaceField(new OEFieldString(104, refID));
            }

            if (createTargetSettings.isSetTargetStrategyRef())
            {
                targetMessage.replaceField(new OEFieldString(1006, refID));
            }
        }
    }

    public void addCreateTargetTerm(OEMessage message, OETermComboBox jcbExpire)
    throws ValueUndefinedException, ValueIncorrectException
    {
        String term = (String) jcbExpire.getSelectedItem();
        // When nothing is selected, the term defaults to "DAY".
        if (term == null) term = "DAY";

        OEFieldTerm field = new OEFieldTerm(term);
        int termValue = field.getInteger();
        boolean changedToDay = false;
        // Only term values 0, 1 and 5 are kept; any other value is forced to 0, and the GTD
        // validation below is then skipped.
        if (termValue != 0 && termValue != 1 && termValue != 5)
        {
            //fall back to DAY for any other term
            field.setInteger(0);
            changedToDay = true;
        }

        message.replaceField(field);

        if (jcbExpire.isGTD() && !changedToDay)
        {
            TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
            GregorianCalendar cal = new NCalendar(timeZone);
            // The earliest allowed expiration is now plus the gap; with the default of 5 minutes
            // that adds 300000 ms, so at 10:00 the end time must be after 10:05.
            long currentTime = cal.getTimeInMillis() + (minExpirationGap * 1000 * 60);
            OEFieldDateTime endTime = jcbExpire.getGTDEndDate();

            // GTD requires an end date, and both failures throw ValueIncorrectException with code
            // 31 and the combo box as the source.
            if (endTime == null)
            {
                String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value");
                errorStr += "\nThe expiration date/time is required for "
                            + term + " orders. "
                            + "\nPlease reselect the order expiration to enter the date/time.";
                throw new ValueIncorrectException(31, "OEFieldTerm", jcbExpire, errorStr);
            }

            if (endTime.getTime() <= currentTime)
            {
                String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value");
                //noinspection HardCodedStringLiteral
                errorStr += "\nExpire Time has to be greater than Current Time + "
                            + minExpirationGap + " minutes.";
                throw new ValueIncorrectException(31, "OEFieldTerm", jcbExpire, errorStr);
            }

            message.replaceField(endTime);
        }
    }

    /**
     * Both flags require supported special handling instructions and a non-empty instruction text.
     * The internal notes field is added as is, while the external notes field depends on whether
     * the symbol is futures-related.
     */
    public void addCreateTargetNotes(OEMessage message, SymbolData symbolData, SpecialHandlingInstructions specialHandlingInstructions)
    {
        if ((createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes())
            && specialHandlingInstructions != null && specialHandlingInstructions.isSupported())
        {
            String instructions = specialHandlingInstructions.getInstructions();
            if (Util.isNotEmpty(instructions))
            {
                if (createTargetSettings.isSetTargetInternalNotes())
                {
                    message.addField(new OEFieldString(45, instructions));
                }

                if (createTargetSettings.isSetTargetExternalNotes())
                {
                    if (SymbolDataUtil.isFuturesRelated(symbolData))
                    {
                        message.addField(new OEFieldString(1320, instructions));
                    }
                    else
                    {
                        message.addField(new OEFieldString(1321, instructions));
                    }
                }
            }
        }
    }

    /**
     * The message key depends on the connection: "not connected" when offline, "missing value"
     * otherwise.
     */
    private void orderError()
    {
        //noinspection HardCodedStringLiteral
        String key = "message.error.missing.value";
        if (!OEServerConnection.isConnected())
        {
            key = "message.error.not.connected";
        }

        OEViewLogUtil.showErrorMessage(key);
    }

    /**
     * Returns an empty string when disconnected or when no user ID is available, so the message
     * fields are never set to null.
     */
    private String getOELogonUserName()
    {
        String logonUserName = "";
        if (OEServerConnection.isConnected())
        {
            logonUserName = OEServerConnection.getOEUserID();
            if (logonUserName == null)
            {
                logonUserName = "";
            }
        }

        return logonUserName;
    }
}
