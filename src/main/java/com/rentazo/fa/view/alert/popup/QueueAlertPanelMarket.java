/*
 * Builds the edit area of a popup that shows fired market-data alerts, and lets the user adjust
 * the group of basic alerts tied to the alerted symbol. When an alert event is loaded, the panel
 * looks up the alert behind the server message and gathers every basic alert that shares its group
 * id. It fills the high, low, block and volume editors and their check boxes, and asks the
 * portfolio to refresh the symbol so the current last and volume figures appear. Key and change
 * listeners keep each check box in step with whether its editor differs from the loaded value, and
 * the loadingAlert flag silences them while loading. On OK, each checked field becomes an add,
 * modify or delete request to the alert server, and each unchecked existing alert is deactivated
 * locally, before the parent dialog's own OK handling runs.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolRefreshListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.AlertTrendlineDataItem;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertServerStateListener;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.launchbar.AlertNotificationPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows market-data alert events in the queue popup and receives alert server availability changes
 * through serviceAvailable, for which it registers itself in initListeners.
 */
public class QueueAlertPanelMarket extends QueueAlertPanel<AlertMessageEvent> implements AlertServerStateListener
{
    /**
     * Passed to the superclass constructor as the title of this panel.
     */
    public static final String TITLE = "Market Data Alerts";
    /**
     * Reset values written by initBasicAlertFields: the decimal string goes to the two price
     * editors and the integer string to the two size editors, so fields with no grouped alert show
     * zero.
     */
    private static final String ZERO_DECIMAL_STRING = "0.00";
    private static final String ZERO_INTEGER_STRING = "0";
    private static final String EMPTY_STRING = "";

    /**
     * One instance is reused for every add call in initComponents, because xy reconfigures it and
     * returns that same object.
     */
    private CellConstraints cell = new CellConstraints();

    /**
     * Captions for the four editors; serviceAvailable enables or disables them together with their
     * editors and check boxes.
     */
    private JLabel highLabel;
    private JLabel lowLabel;
    private JLabel blockLabel;
    private JLabel volumeLabel;
    /**
     * The two current-value labels hold a title followed by ": ", and SymbolRefreshListener
     * appends the refreshed value.
     */
    private JLabel currentVolumeLabel;
    private JLabel currentLastLabel;

    /**
     * The price editors allow an empty value, which okAction reads as a null number and turns into
     * a delete for an existing alert. loadAlert replaces their increment, multiplier and symbol
     * data when a high or low alert is found.
     */
    private PriceIncrementEditor highEditor;
    private PriceIncrementEditor lowEditor;
    /**
     * The block editor keeps an increment of 1. The volume editor starts at 100, and loadAlert
     * resets it from the order-entry size default when a volume alert is loaded.
     */
    private SizeIncrementEditor blockEditor;
    private SizeIncrementEditor volumeEditor;

    /**
     * A checked box marks its field for an add, modify or delete in okAction. An unchecked box
     * only deactivates an existing alert of that kind.
     */
    private JCheckBox jcbHigh;
    private JCheckBox jcbLow;
    private JCheckBox jcbBlock;
    private JCheckBox jcbVolume;

    private JPanel basicPanel = null;
    private JPanel editPanel = null;
    private JPanel serverStatusPanel = null;

    /**
     * Static, so it is shared by every instance; setColorScheme replaces it for all panels at
     * once, and getMessageColor reads it.
     */
    private static ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
    /**
     * Installed on basicPanel; it hands out defaultFocusComponent as the first focus target until
     * the user tabs away.
     */
    private AlertFocusTraversalPolicy alertFocusPolicy = new AlertFocusTraversalPolicy();
    /**
     * Holds the inner text field of the editor to focus, set through setFocusComponent; it is null
     * when no basic alert matched.
     */
    private Component defaultFocusComponent;

    private ChangeListener volumeChangeListener;
    private ChangeListener blockChangeListener;
    private ChangeListener lowChangeListener;
    private ChangeListener highChangeListener;

    /**
     * After loadAlert(event) at most one of these is non-null, chosen by the runtime type of the
     * event's payload.
     */
    private AlertTrendlineDataItem trendlineAlert = null;
    private OEMessage serverAlert = null;

    /**
     * Grouped basic alerts keyed by kind: 0 high, 1 low, 2 volume, 3 block. The same numbers go to
     * modifyAlertOEMessage and createBasicAlert in okAction. It is cleared on every load, so a key
     * is absent when the group has no alert of that kind.
     */
    private Hashtable<Integer, Alert> basicAlerts = new Hashtable<Integer, Alert>();

    /**
     * Titles of field ids 202 and 118, the same ids whose attributes SymbolRefreshListener reads,
     * so each label title matches the value appended to it.
     */
    private final String lastPlusTitle = FieldIDList.get(202).getTitle();
    private final String volumeTitle = FieldIDList.get(118).getTitle();

    /**
     * True only inside loadAlert(event); every key and change listener returns at once while it is
     * set, so programmatic editor updates do not tick the check boxes.
     */
    private boolean loadingAlert = false;

    /**
     * initComponents must run before initListeners, since the listeners attach to the editors and
     * check boxes it creates. The scheme argument is stored in the static field, where a null
     * value is ignored.
     */
    public QueueAlertPanelMarket(QueueAlertPopupDialog dialog, ColorScheme colorScheme)
    {
        super(dialog, TITLE);
        setColorScheme(colorScheme);
        initComponents();
        initLayoutNow();
        initListeners();
    }

    /**
     * add component names to the editors and check boxes
     */
    private void addComponentNames()
    {
        highEditor.setName("field.high");
        lowEditor.setName("field.low");
        blockEditor.setName("field.block");
        volumeEditor.setName("field.volume");

        jcbHigh.setName("check.box.high");
        jcbLow.setName("check.box.low");
        jcbBlock.setName("check.box.block");
        jcbVolume.setName("check.box.volume");
    }

    /**
     * set the color scheme to use
     *
     * @param newColorScheme
     */
    public static void setColorScheme(ColorScheme newColorScheme)
    {
        // A null argument leaves the current shared scheme in place.
        if (newColorScheme != null)
        {
            colorScheme = newColorScheme;
        }
    }

    /**
     * Works out the focus target only if none is cached yet, then requests focus later on the
     * event thread. When no basic alert matched, nothing is focused.
     */
    protected void setAlertFocus()
    {
        if (defaultFocusComponent == null)
        {
            determineFocus();
        }
        if (defaultFocusComponent != null)
        {
            NSwingUtils.setFocusInWindowInvokeLater(defaultFocusComponent);
        }
    }

    protected String getOKButtonText()
    {
        return super.getOKButtonText();
    }

    /**
     * Entry point for each new event shown in the popup; it resets the panel, stores the payload
     * and fills the editors.
     */
    protected void loadAlert(AlertMessageEvent event)
    {
        loadingAlert = true;  //keeps the listeners from changing the check boxes while loading
        // Both references are cleared first so that an alert from the previous event cannot
        // survive when the new payload is of the other type or of neither type.
        trendlineAlert = null;
        serverAlert = null;
        try
        {
            clearPanel();
            // A null event leaves the panel in its cleared state, with no alert stored.
            if (event != null)
            {
                Object alert = event.getAlert();
                // A trendline payload is stored as-is. A fire message contributes only its
                // order-entry message, which later lookups use to find the alert by id.
                if (alert instanceof AlertTrendlineDataItem)
                {
                    this.trendlineAlert = (AlertTrendlineDataItem) alert;
                } else if (alert instanceof AlertFireMessage)
                {
                    this.serverAlert = ((AlertFireMessage) alert).getOEMessage();
                }
                loadAlert();
            }
            // The cached focus target is dropped so that determineFocus works it out again for the
            // newly loaded alert.
            defaultFocusComponent = null;
            determineFocus();
            // Lets the focus policy hand out the new default component once more, even if the user
            // tabbed through the previous alert.
            alertFocusPolicy.resetFirstDefault();
        } finally
        {
            // Runs even when loading throws, so the listeners are never left silenced.
            loadingAlert = false;
        }
    }

    /**
     * loads the passed alert into the dialog instance and grabs the Alert out of the collection for the ServerMessage
     */
    private void loadAlert()
    {
        // The previous group is discarded and the basic panel stays hidden unless the resolved
        // alert has type 1.
        basicAlerts.clear();
        basicPanel.setVisible(false);
        if (this.serverAlert != null)
        {
                // Resolves the full alert from the id in the server message; the result is null
                // when the message carries no id or the collection has no such alert.
                Alert alert = getAlertFromOeMessage(serverAlert);
                this.editButton.setVisible(false);
                this.cycleSymbolButton.setVisible(true);

                // Type 1 alerts get the editable basic panel. Type 2 alerts only expose the edit
                // button, which opens the full edit dialog through editAlert.
                if (alert != null && alert.getType() == 1)
                {
                    basicPanel.setVisible(true);
                    //default properties
                    double incrementPrice = 0.01;
                    int incrementMultiplier = 1;
                    int incrementSize = 100;
                    SymbolData symData = alert.getSymbolData();
                    // Only when connected are the per-symbol order-entry defaults consulted; each
                    // lookup keeps the fallback above as its default value.
                    if (OEServerConnection.isConnected() && symData != null)
                    {
                        String symbolKey = symData.getSubscribedSymbolString();
                        OrderEntryDefaults defaults = OESettingsData.getDefaults();

                        incrementPrice = CustomDefaultsUtil.getDoubleProperty(symData, defaults, symbolKey, "oe.default.decimal.adjust", incrementPrice);
                        incrementMultiplier = CustomDefaultsUtil.getIntProperty(symData, defaults, symbolKey, "oe.default.tick.multiplier", incrementMultiplier);
                        incrementSize = CustomDefaultsUtil.getIntProperty(symData, defaults, symbolKey, "oe.default.size", incrementSize);
                    }

                    //step 1 find all the basic alerts associated with the adjusted basic alert
                    List<Alert> groupedAlerts = new ArrayList<Alert>();
                    // A null group id leaves the list empty, so the editors stay at zero with all
                    // boxes unchecked. When the id is present, the fired alert itself is also type
                    // 1 with that id, so it is among the matches.
                    String basicGroupId = alert.getString(49292);
                    if (basicGroupId != null)
                    {
                        List<Alert> alerts = AlertCollection.instance().getAlertsByType(1);
                        for (Alert basicAlert : alerts)
                        {
                            String alertBasicGroupId = basicAlert.getString(49292);

                            // The comparison ignores case, and an alert with no group string never
                            // matches because equalsIgnoreCase returns false for null.
                            if (basicGroupId.equalsIgnoreCase(alertBasicGroupId))
                            {
                                groupedAlerts.add(basicAlert);
                            }
                        }
                    }

                    //step 2 based on the alert type update the editors
                    initBasicAlertFields();
                    for (Alert basicAlert : groupedAlerts)
                    {
                        // The left-hand field name is used only to tell volume and block alerts
                        // apart; high and low are recognised by BasicAlertUtil.
                        String fieldName = basicAlert.getExpressionImpl().getCustomFieldLeft();

                        // The checks run in order: high, low, then volume and block by field name,
                        // compared without case. An alert that matches none of them is still
                        // passed to loadBasicAlertFields but is not stored in basicAlerts, so
                        // okAction never touches it.
                        if (BasicAlertUtil.isHighAlert(basicAlert))
                        {
                            basicAlerts.put(0, basicAlert);
                            highEditor.setIncrement(incrementPrice);
                            highEditor.setIncrementMultiplier(incrementMultiplier);
                            highEditor.setSymbolData(symData);
                        } else if (BasicAlertUtil.isLowAlert(basicAlert))
                        {
                            basicAlerts.put(1, basicAlert);
                            lowEditor.setIncrement(incrementPrice);
                            lowEditor.setIncrementMultiplier(incrementMultiplier);
                            lowEditor.setSymbolData(symData);
                        } else if (fieldName.equalsIgnoreCase("Symbol.Volume"))
                        {
                            basicAlerts.put(2, basicAlert);
                            // Only the volume editor takes the size default; the block editor
                            // keeps the increment of 1 set in initComponents.
                            volumeEditor.setIncrement(incrementSize);
                        } else if (fieldName.equalsIgnoreCase("Symbol.LSize"))
                        {
                            basicAlerts.put(3, basicAlert);
                        }
                        // Copies the stored value and active flag into the editor and check box
                        // that match this alert; the listeners stay quiet because loadingAlert is
                        // still true.
                        loadBasicAlertFields(basicAlert);

                        //update last plus and volume values on the panel
                        if (alert.getSymbolData() != null)
                        {
                            // A refresh is requested once for each grouped alert; each answer
                            // arrives in SymbolRefreshListener, which rewrites the last and volume
                            // labels on the event thread.
                            UserData.getMasterUser().getPortfolio().refreshSymbol(alert.getSymbolData().getSymbologyInfo(), null, new SymbolRefreshListener());
                        }
                    }
                } else if (alert != null && alert.getType() == 2)
                {
                    editButton.setVisible(true);
                    cycleSymbolButton.setVisible(true);
                }
        } else if (this.trendlineAlert != null)
        {

        }
    }

    /**
     * Clears the price editors and current-value labels and unchecks all four boxes. The size
     * editors are left alone here; initBasicAlertFields zeroes them when a basic alert is loaded.
     */
    private void clearPanel()
    {
        trendlineAlert = null;
        highEditor.setText(EMPTY_STRING);
        lowEditor.setText(EMPTY_STRING);
        currentLastLabel.setText(lastPlusTitle + ": ");
        currentVolumeLabel.setText(volumeTitle + ": ");

        jcbHigh.setSelected(false);
        jcbLow.setSelected(false);
        jcbBlock.setSelected(false);
        jcbVolume.setSelected(false);

    }

    /**
     * Builds the editors, check boxes and both panels once. Later loads only change their values
     * and visibility.
     */
    private void initComponents()
    {
        highLabel = new JLabel("High");
        lowLabel = new JLabel("Low");
        blockLabel = new JLabel("Block");
        volumeLabel = new JLabel("Volume");
        currentLastLabel = new JLabel(lastPlusTitle + ": ");
        currentVolumeLabel = new JLabel(volumeTitle + ": ");

        // The same fallback increments that loadAlert uses when no order-entry defaults apply.
        double incrementPrice = 0.01;
        int incrementMultiplier = 1;
        int incrementSize = 100;

        highEditor = new PriceIncrementEditor(false, true);
        highEditor.setIncrement(incrementPrice);
        highEditor.setIncrementMultiplier(incrementMultiplier);
        highEditor.setColumns(10);
        highEditor.setSymbolData(null);
        highEditor.setAllowEmptyValue(true);

        lowEditor = new PriceIncrementEditor(false, true);
        lowEditor.setIncrement(incrementPrice);
        lowEditor.setIncrementMultiplier(incrementMultiplier);
        lowEditor.setColumns(10);
        lowEditor.setSymbolData(null);
        lowEditor.setAllowEmptyValue(true);

        blockEditor = new SizeIncrementEditor(10);
        blockEditor.setIncrement(1);  //no increment override
        volumeEditor = new SizeIncrementEditor(10);
        volumeEditor.setIncrement(incrementSize);

        jcbHigh = new JCheckBox();
        jcbLow = new JCheckBox();
        jcbBlock = new JCheckBox();
        jcbVolume = new JCheckBox();

        // Zero margins keep the check boxes tight against the editors next to them in the form
        // grid.
        Insets insets = new Insets(0, 0, 0, 0);
        jcbHigh.setMargin(insets);
        jcbLow.setMargin(insets);
        jcbBlock.setMargin(insets);
        jcbVolume.setMargin(insets);

        // Non-focusable check boxes take themselves out of tab order, so keyboard traversal moves
        // only between the four editors.
        jcbHigh.setFocusable(false);
        jcbLow.setFocusable(false);
        jcbBlock.setFocusable(false);
        jcbVolume.setFocusable(false);

        // A grid of two column pairs: check boxes in columns 2 and 6 with their editors in 4 and
        // 8. Captions sit in rows 2 and 6 above the editor rows 4 and 8, and row 10 holds the
        // current last and volume labels. The grow columns at the edges and in the middle share
        // any extra width.
        basicPanel = new JPanel(new FormLayout("0dlu:grow, pref, 2dlu, pref, 10dlu:grow, pref, 2dlu, pref, 1dlu:grow",
                "0dlu, pref, 1px, pref, 3dlu, pref, 1px, pref, 4dlu, pref, 0dlu"));

        basicPanel.add(highLabel, cell.xy(4, 2));
        basicPanel.add(jcbHigh, cell.xy(2, 4));
        basicPanel.add(highEditor, cell.xy(4, 4));

        basicPanel.add(lowLabel, cell.xy(8, 2));
        basicPanel.add(jcbLow, cell.xy(6, 4));
        basicPanel.add(lowEditor, cell.xy(8, 4));

        basicPanel.add(blockLabel, cell.xy(4, 6));
        basicPanel.add(jcbBlock, cell.xy(2, 8));
        basicPanel.add(blockEditor, cell.xy(4, 8));

        basicPanel.add(volumeLabel, cell.xy(8, 6));
        basicPanel.add(jcbVolume, cell.xy(6, 8));
        basicPanel.add(volumeEditor, cell.xy(8, 8));

        basicPanel.add(currentLastLabel, cell.xy(4, 10));
        basicPanel.add(currentVolumeLabel, cell.xy(8, 10));
        // Makes basicPanel a focus cycle provider, so AlertFocusTraversalPolicy picks the default
        // component inside it.
        basicPanel.setFocusTraversalPolicyProvider(true);
        basicPanel.setFocusTraversalPolicy(alertFocusPolicy);
        basicPanel.setOpaque(false);

        basicPanel.setBorder(ViewDefaults.getTitleBorder(""));

        // The offline notice sits under the basic panel and is shown only while the alert service
        // is unavailable.
        serverStatusPanel = initServerStatusPanel();

        editPanel = new JPanel(new FormLayout("fill:pref:grow", "default, center:pref:grow, default"))
        {
            // Widens the panel so the basic panel plus the left and right border insets always
            // fits, even when the basic panel is hidden. Example: own width 280, basic panel 300,
            // border insets 5 and 5, giving a returned width of 310.
            public Dimension getPreferredSize()
            {
                int borderWidth = 0;
                Border border = getBorder();
                if (border != null)
                {
                    Insets insets = border.getBorderInsets(this);
                    if (insets != null)
                    {
                        borderWidth = insets.left + insets.right;
                    }
                }

                Dimension pref = super.getPreferredSize();
                Dimension prefBasic = basicPanel.getPreferredSize();
                if (pref.width < prefBasic.width + borderWidth)
                {
                    pref.width = prefBasic.width + borderWidth;
                }
                return pref;
            }

            // Returning the preferred size stops layouts from shrinking the panel below the width
            // computed above.
            @Override
            public Dimension getMinimumSize()
            {
                return getPreferredSize();
            }
        };
        // Column 1 stretches; the basic panel takes the growing middle row and the offline notice
        // takes the bottom row.
        editPanel.add(basicPanel, cell.xy(1, 2));
        editPanel.add(serverStatusPanel, cell.xy(1, 3));
        editPanel.setOpaque(false);

        basicPanel.setVisible(true);
        // Sets the starting state of the offline notice from the current service state;
        // serviceAvailable updates it later.
        serverStatusPanel.setVisible(!AlertServerMessageService.instance().isAlertServiceAvailable());

        addComponentNames();
    }


    /**
     * Handle the key listener and change listeners for Alert server
     */
    private void initListeners()
    {
        // After this, serviceAvailable is called whenever the alert server connection state
        // changes.
        AlertServerMessageService.instance().addServiceConnectionListener(this);

        // Ticks the high box after a keystroke when the raw text in the field differs from the
        // editor's getText() value. It never unticks; the change listener handles that.
        highEditor.getTextField().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = highEditor.getTextField().getText();
                String value2 = highEditor.getText();
                // A zero result from compareTo means the strings are identical, so only differing
                // text ticks the box.
                if (value1.compareTo(value2) != 0)
                {
                    jcbHigh.setSelected(true);
                }
            }
        });

        lowEditor.getTextField().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = lowEditor.getTextField().getText();
                String value2 = lowEditor.getText();
                if (value1.compareTo(value2) != 0)
                {
                    jcbLow.setSelected(true);
                }
            }
        });

        blockEditor.getTextField().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                // The ENTER release is skipped so that confirming the value does not re-evaluate
                // the box.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) return;    // Ignore ENTER key
                // With an existing block alert, the box follows whether the typed text differs
                // from the saved right-hand value. Example: saved "500", typed "600" checks it;
                // typed "500" or "0" unchecks it.
                Alert alert = basicAlerts.get(3); //trade size alert
                if (alert != null)
                {
                    String value1 = alert.getExpressionImpl().getCustomValueRight();
                    String value2 = blockEditor.getTextField().getText();
                    if (value1.compareTo(value2) != 0 && !value2.equalsIgnoreCase(ZERO_INTEGER_STRING))
                    {
                        jcbBlock.setSelected(true);
                    } else
                    {
                        jcbBlock.setSelected(false);
                    }
                } else
                {
                    // With no block alert yet, any positive number checks the box and zero or less
                    // unchecks it. Text that does not parse gives null and leaves the box as it
                    // is.
                    Integer value = blockEditor.getCurrentEditTextAsInteger();
                    if (value != null)
                    {
                        long l = value;
                        if (l > 0)
                        {
                            jcbBlock.setSelected(true);
                        } else
                        {
                            jcbBlock.setSelected(false);
                        }
                    }
                }
            }
        });

        volumeEditor.getTextField().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER) return;    // Ignore ENTER key
                // Same rules as the block listener, except a typed "0" that differs from the saved
                // value still checks the box; okAction then treats a zero for an existing volume
                // alert as a delete.
                Alert alert = basicAlerts.get(2); //volume alert
                if (alert != null)
                {
                    String value1 = alert.getExpressionImpl().getCustomValueRight();
                    String value2 = volumeEditor.getTextField().getText();
                    if (value1.compareTo(value2) != 0)
                    {
                        jcbVolume.setSelected(true);
                    } else
                    {
                        jcbVolume.setSelected(false);
                    }
                } else
                {
                    Integer value = volumeEditor.getCurrentEditTextAsInteger();
                    if (value != null)
                    {
                        long l = value;
                        if (l > 0)
                        {
                            jcbVolume.setSelected(true);
                        } else
                        {
                            jcbVolume.setSelected(false);
                        }
                    }
                }
            }
        });

        // Runs when the high editor reports a change. It first ticks the box when the raw text
        // differs from getText(), then unticks it again if the number equals the loaded alert's
        // value.
        highChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = highEditor.getTextField().getText();
                String value2 = highEditor.getText();
                if (value1.compareTo(value2) != 0)
                {
                    jcbHigh.setSelected(true);
                }
                Alert alert = basicAlerts.get(0);
                if (alert != null)
                {
                    String value = alert.getExpressionImpl().getCustomValueRight();
                    try
                    {
                        // Both strings must be non-empty; an empty editor keeps whatever state the
                        // first check left.
                        if (value != null && value.length() > 0 && value2 != null && value2.length() > 0)
                        {
                            // Both sides are parsed with the default-locale NumberFormat, so
                            // formatting differences do not count as edits. Example: saved "25.50"
                            // and edited "25.5" both give 25.5, and the box is unchecked.
                            double originalValue = NumberFormat.getInstance().parse(value).doubleValue();
                            double newValue = NumberFormat.getInstance().parse(value2).doubleValue();
                            if (newValue == originalValue)
                            {
                                 jcbHigh.setSelected(false);
                            }
                        }
                    } catch (ParseException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        };

        lowChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = lowEditor.getTextField().getText();
                String value2 = lowEditor.getText();
                if (value1.compareTo(value2) != 0)
                {
                    jcbLow.setSelected(true);
                }
                // Same comparison as the high listener, using the low alert stored under key 1.
                Alert alert = basicAlerts.get(1);
                if (alert != null)
                {
                    String value = alert.getExpressionImpl().getCustomValueRight();
                    try
                    {
                        if (value != null && value.length() > 0 && value2 != null && value2.length() > 0)
                        {
                            double originalValue = NumberFormat.getInstance().parse(value).doubleValue();
                            double newValue = NumberFormat.getInstance().parse(value2).doubleValue();
                            if (newValue == originalValue)
                            {
                                 jcbLow.setSelected(false);
                            }
                        }
                    } catch (ParseException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        };

        blockChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = blockEditor.getTextField().getText();
                String value2 = blockEditor.getText();
                if (value1.compareTo(value2) != 0)
                {
                    jcbBlock.setSelected(true);
                }
                // A zero value, in either integer or one-decimal form, always unchecks the box,
                // because a block of zero is never sent as a new alert.
                if (value2.equals(ZERO_INTEGER_STRING) || value2.equals("0.0"))
                {
                    jcbBlock.setSelected(false);
                }
                // Block alerts live under key 3, matching the key used in loadAlert and okAction.
                Alert alert = basicAlerts.get(3);
                if (alert != null)
                {
                    String value = alert.getExpressionImpl().getCustomValueRight();
                    try
                    {
                        if (value != null && value.length() > 0 && value2 != null && value2.length() > 0)
                        {
                            double originalValue = NumberFormat.getInstance().parse(value).doubleValue();
                            double newValue = NumberFormat.getInstance().parse(value2).doubleValue();
                            if (newValue == originalValue)
                            {
                                 jcbBlock.setSelected(false);
                            }
                        }
                    } catch (ParseException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        };

        volumeChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (loadingAlert)
                {
                    return;
                }
                String value1 = volumeEditor.getTextField().getText();
                String value2 = volumeEditor.getText();
                if (value1.compareTo(value2) != 0)
                {
                    jcbVolume.setSelected(true);
                }
                // A zero volume unchecks the box in the same way as the block listener.
                if (value2.equals(ZERO_INTEGER_STRING) || value2.equals("0.0"))
                {
                    jcbVolume.setSelected(false);
                }
                Alert alert = basicAlerts.get(2);
                if (alert != null)
                {
                    String value = alert.getExpressionImpl().getCustomValueRight();
                    try
                    {
                        if (value != null && value.length() > 0 && value2 != null && value2.length() > 0)
                        {
                            double originalValue = NumberFormat.getInstance().parse(value).doubleValue();
                            double newValue = NumberFormat.getInstance().parse(value2).doubleValue();
                            if (newValue == originalValue)
                            {
                                 jcbVolume.setSelected(false);
                            }
                        }
                    } catch (ParseException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        };

        // The listeners are attached only after all four are built, and each one still checks
        // loadingAlert before acting.
        highEditor.addChangeListener(highChangeListener);
        lowEditor.addChangeListener(lowChangeListener);
        blockEditor.addChangeListener(blockChangeListener);
        volumeEditor.addChangeListener(volumeChangeListener);
    }

    /**
     * Checks what fields should be highlighted in the panel based on alert type
     */
    private void determineFocus()
    {
        // The focus target is chosen only for server messages whose long value 49281 equals 1;
        // otherwise the cached target stays null.
        if (serverAlert != null)
        {
            Long field = serverAlert.getLongValue(49281);
            if (field != null && field.intValue() == 1)
            {
                focusAlertContainer(serverAlert);
            }
        }
    }

    /**
     * Determine which field to put in focus based on the alert referenced by the message
     *
     * @param oeMessage
     */
    private void focusAlertContainer(OEMessage oeMessage)
    {
        // Looks up the alert by the same message id as getAlertFromOeMessage. It then checks high,
        // low, block and volume in that order, and stops at the first match.
        if (oeMessage == null) return;

        //step 1: get the original alert
        Alert alert = null;
        String alertId = oeMessage.getString(49186);

        if (alertId != null && !alertId.isEmpty())
        {
            alert = AlertCollection.instance().getAlertById(alertId);
        }
        //step 2:  put focus on the appropriate editor
        if (alert != null)
        {
            if (BasicAlertUtil.isHighAlert(alert))
            {
                setFocusComponent(highEditor);
                // Selects the whole current value, so typing replaces it rather than adding to it.
                highEditor.selectAll();
                return;
            } else if (BasicAlertUtil.isLowAlert(alert))
            {
                setFocusComponent(lowEditor);
                lowEditor.selectAll();
                return;
            } else if (BasicAlertUtil.isBlockAlert(alert))
            {
                setFocusComponent(blockEditor);
                blockEditor.selectAll();
                return;
            } else if (BasicAlertUtil.isVolumeAlert(alert))
            {
                setFocusComponent(volumeEditor);
                volumeEditor.selectAll();
                return;
            }
        }
    }

    /**
     * For the editor types the inner text field is stored rather than the wrapper, since that
     * field is what actually receives keyboard focus. Any other component is stored as given.
     */
    private void setFocusComponent(Component comp)
    {
        defaultFocusComponent = comp;
        if (comp instanceof SizeIncrementEditor)
        {
            defaultFocusComponent = ((SizeIncrementEditor) comp).getTextField();
        } else if (comp instanceof PriceIncrementEditor)
        {
            defaultFocusComponent = ((PriceIncrementEditor) comp).getFormattedTextField();
        }
    }

    private Component getFocusComponent()
    {
        return defaultFocusComponent;
    }

    /**
     * Returns null for a null message, a missing or empty id, or an id the alert collection does
     * not know.
     */
    private Alert getAlertFromOeMessage(OEMessage oeMessage)
    {
        Alert alert = null;
        if (oeMessage != null)
        {
            String id = oeMessage.getString(49186);
            if (id != null && !id.isEmpty())
            {
                alert = AlertCollection.instance().getAlertById(id);
            }
        }
        return alert;
    }

    private JPanel initServerStatusPanel()
    {
        // Holds a single bold offline label; okAction and the editors do not depend on it.
        JPanel panel = new JPanel();
        JLabel lbl = new JLabel("<html><b>Alert Server Offline</b></html>");
        panel.add(lbl);
        panel.setOpaque(false);
        return panel;
    }

    private int getDisplayPriceBase()
    {
        // Display price base used to parse edited prices. It falls back to 22 when no alert is
        // found.
        int returnPriceBase = 22;
        Alert alert = getAlertFromOeMessage(serverAlert);
        if (alert!= null)
        {
            returnPriceBase = alert.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    private int getServerPriceBase()
    {
        // Server price base paired with the display base in okAction; -1 is returned when no alert
        // is found.
        int returnPriceBase = -1;
        Alert alert = getAlertFromOeMessage(serverAlert);
        if (alert!= null)
        {
            returnPriceBase = alert.getServerPriceBase();
        }
        return returnPriceBase;
    }


    /**
     * clear the existing settings on the basic fields in preparation for next load.
     */
    private void initBasicAlertFields()
    {
        // Unchecks every box and writes the zero strings. Without this, values from the previous
        // group would stay in fields whose kind is missing from the new group.
        jcbHigh.setSelected(false);
        highEditor.setValue(ZERO_DECIMAL_STRING);
        jcbLow.setSelected(false);
        lowEditor.setValue(ZERO_DECIMAL_STRING);
        jcbBlock.setSelected(false);
        blockEditor.setValue(ZERO_INTEGER_STRING);
        jcbVolume.setSelected(false);
        volumeEditor.setValue(ZERO_INTEGER_STRING);
    }

    /**
     * loads the passed alert into the inputs fields on the dialog
     *
     * @param basicAlert
     */
    private void loadBasicAlertFields(Alert basicAlert)
    {
        // Each kind is tested separately rather than with else-if, so the block and volume checks
        // here rely on BasicAlertUtil rather than on the field names used in loadAlert.
        if (basicAlert != null)
        {
            if (BasicAlertUtil.isHighAlert(basicAlert))
            {
                // The box mirrors the alert's active flag, and the editor gets its numeric
                // right-hand value.
                jcbHigh.setSelected(basicAlert.isActive());
                double value = basicAlert.getExpressionImpl().getCustomValueRightDouble();
                highEditor.setPrice(value);
            }

            if (BasicAlertUtil.isLowAlert(basicAlert))
            {
                jcbLow.setSelected(basicAlert.isActive());
                double value = basicAlert.getExpressionImpl().getCustomValueRightDouble();
                lowEditor.setPrice(value);
            }

            if (BasicAlertUtil.isBlockAlert(basicAlert))
            {
                jcbBlock.setSelected(basicAlert.isActive());
                double value = basicAlert.getExpressionImpl().getCustomValueRightDouble();
                blockEditor.setValue(value);
            }

            if (BasicAlertUtil.isVolumeAlert(basicAlert))
            {
                jcbVolume.setSelected(basicAlert.isActive());
                double value = basicAlert.getExpressionImpl().getCustomValueRightDouble();
                volumeEditor.setValue(value);
            }
        }
    }
    
    
    /**
     * Turns the edited basic fields into alert server requests, then runs the superclass OK
     * handling in every path.
     */
    public void okAction()
    {
        // Hides the launch-bar notification banner before the alert is processed.
        AlertNotificationPanel.showBanner(false);
        
        // Trendline alerts have no basic fields, so they go straight to the default OK handling.
        if (this.trendlineAlert != null)
        {
            super.okAction();           
        } else
        {
            Alert sAlert = getAlertFromOeMessage(serverAlert);
            // Only type 1 alerts carry the basic group; for other types nothing is sent before the
            // superclass OK runs.
            if (sAlert != null && sAlert.getType() == 1)
            {
                // These two strings are copied onto every newly created alert, so the new alert
                // joins the same group and, when present, the same scheme.
                String groupId = sAlert.getString(49292);
                String schemeKey = sAlert.getString(49280);

                // Four cases per field: checked with an alert means delete or modify; checked
                // without an alert means add; unchecked with an alert means local deactivation;
                // unchecked without an alert means nothing happens.
                Alert highAlert = basicAlerts.get(0);
                if (jcbHigh.isSelected())
                {
                    Number value = highEditor.getNumber();
                    if (highAlert != null)
                    {
                        // An emptied price editor yields a null number, which removes the existing
                        // high alert from the server.
                        if (value == null)
                        {
                            AlertServerMessageUtil.sendDeleteAlert(highAlert.getId());
                        } else
                        {
                            try
                            {
                                // The saved value and the edited text are both turned into doubles
                                // so that only a real price change is sent.
                                Double oldValue = Double.valueOf(highAlert.getExpressionImpl().getCustomValueRight());
                                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                                // Price bases come from the alert behind the server message, so
                                // fractional or scaled prices parse the same way they are shown.
                                format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                                Number priceObj = format.parse(highEditor.getCurrentEditValue());
                                double price = priceObj.doubleValue();

                                // Example: saved 25.5, edited 26.0 sends a modify with flag 49199
                                // set. Edited 25.50 parses to 25.5, so only the local active flag
                                // is set.
                                if (oldValue.doubleValue() != price)
                                {
                                    BasicAlertUtil.modifyAlertOEMessage(highAlert, price, highEditor.getCurrentEditValue(), 0);
                                    highAlert.setBoolean(49199, true);
                                    AlertServerMessageUtil.sendModifyAlert(highAlert);
                                } else
                                {
                                    highAlert.setActive(true);
                                }
                            } catch (ParseException e)
                            {
                                StringOut.printException(e);
                            }
                        }
                    } else if (value != null)
                    {
                        String symbol = sAlert.getSubscribeString();
                        highAlert = BasicAlertUtil.createBasicAlert(symbol, highEditor.getDouble(), highEditor.getCurrentEditValue(), false, 0, null);
                        highAlert.setBoolean(49199, true);

                        //update the basic alert group id so the alert is linked with the current basic group
                        highAlert.replaceString(49292, groupId);
                        // The scheme string is copied only when present and non-empty; the group
                        // id is copied unconditionally.
                        if (schemeKey != null && !schemeKey.isEmpty())
                        {
                            highAlert.replaceString(49280, schemeKey);
                        }
                        AlertServerMessageUtil.sendAddAlert(highAlert.getMessage());
                    }
                } else if (!jcbHigh.isSelected() && highAlert != null)
                {
                    highAlert.setActive(false);
                }

                // Same four-case handling as high, using key 1 and kind 1 for the low price alert.
                Alert lowAlert = basicAlerts.get(1);
                if (jcbLow.isSelected())
                {
                    Number value = lowEditor.getNumber();
                    if (lowAlert != null)
                    {
                        if (value == null)
                        {
                            AlertServerMessageUtil.sendDeleteAlert(lowAlert.getId());
                        } else
                        {
                            try
                            {
                                Double oldValue = Double.valueOf(lowAlert.getExpressionImpl().getCustomValueRight());
                                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                                format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                                Number priceObj = format.parse(lowEditor.getCurrentEditValue());
                                double price = priceObj.doubleValue();

                                if (oldValue.doubleValue() != price)
                                {
                                    BasicAlertUtil.modifyAlertOEMessage(lowAlert, price, lowEditor.getCurrentEditValue(), 1);
                                    lowAlert.setBoolean(49199, true);
                                    AlertServerMessageUtil.sendModifyAlert(lowAlert);
                                } else
                                {
                                    lowAlert.setActive(true);
                                }
                            } catch (ParseException e)
                            {
                                StringOut.printException(e);
                            }
                        }
                    } else if (value != null)
                    {
                        String symbol = sAlert.getSubscribeString();
                        lowAlert = BasicAlertUtil.createBasicAlert(symbol, lowEditor.getDouble(), lowEditor.getCurrentEditValue(), false, 1, null);
                        lowAlert.setBoolean(49199, true);

                        //update the basic alert group id so the alert is linked with the current basic group
                        lowAlert.replaceString(49292, groupId);
                        if (schemeKey != null && !schemeKey.isEmpty())
                        {
                            lowAlert.replaceString(49280, schemeKey);
                        }
                        AlertServerMessageUtil.sendAddAlert(lowAlert.getMessage());
                    }
                } else if (!jcbLow.isSelected() && lowAlert != null)
                {
                    lowAlert.setActive(false);
                }

                // Block sizes are deleted on either an empty value or zero, and a new block alert
                // is created only for a positive value.
                Alert blockAlert = basicAlerts.get(3);
                if (jcbBlock.isSelected())
                {
                    Number value = blockEditor.getNumber();
                    if (blockAlert != null)
                    {
                        if (value == null || value.doubleValue() == 0.0)
                        {
                            AlertServerMessageUtil.sendDeleteAlert(blockAlert.getId());
                        } else
                        {
                            try
                            {
                                Double oldValue = Double.valueOf(blockAlert.getExpressionImpl().getCustomValueRight());
                                // Sizes are parsed without price bases, unlike the high and low
                                // prices.
                                Format format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                                Number priceObj = (Number) format.parseObject(blockEditor.getCurrentEditValue());
                                double newValue = priceObj.doubleValue();

                                if (oldValue.doubleValue() != newValue)
                                {
                                    BasicAlertUtil.modifyAlertOEMessage(blockAlert, newValue, blockEditor.getCurrentEditValue(), 3);
                                    blockAlert.setBoolean(49199, true);
                                    AlertServerMessageUtil.sendModifyAlert(blockAlert);
                                } else
                                {
                                    blockAlert.setActive(true);
                                }
                            } catch (ParseException e)
                            {
                                StringOut.printException(e);
                            }
                        }
                    } else if (value != null && value.doubleValue() > 0)
                    {
                        String symbol = sAlert.getSubscribeString();
                        // The number already parsed from the editor is used directly as the new
                        // alert's value.
                        blockAlert = BasicAlertUtil.createBasicAlert(symbol, value.doubleValue(), blockEditor.getCurrentEditValue(), false, 3, null);
                        blockAlert.setBoolean(49199, true);

                        //update the basic alert group id so the alert is linked with the current basic group
                        blockAlert.replaceString(49292, groupId);
                        if (schemeKey != null && !schemeKey.isEmpty())
                        {
                            blockAlert.replaceString(49280, schemeKey);
                        }
                        AlertServerMessageUtil.sendAddAlert(blockAlert.getMessage());
                    }
                } else if (!jcbBlock.isSelected() && blockAlert != null)
                {
                    blockAlert.setActive(false);
                }

                // Volume uses key 2 and kind 2; an existing alert is deleted only when the number
                // is exactly zero.
                Alert volumeAlert = basicAlerts.get(2);
                if (jcbVolume.isSelected())
                {
                    Number value = volumeEditor.getNumber();
                    if (volumeAlert != null)
                    {
                        // An empty volume value is not treated as a delete here; it falls through
                        // to the modify path below.
                        if (value != null && value.doubleValue() == 0.0)
                        {
                            AlertServerMessageUtil.sendDeleteAlert(volumeAlert.getId());
                        } else
                        {
                            try
                            {
                                Double oldValue = Double.valueOf(volumeAlert.getExpressionImpl().getCustomValueRight());
                                Format format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                                Number priceObj = (Number) format.parseObject(volumeEditor.getCurrentEditValue());
                                double newValue = priceObj.doubleValue();

                                if (oldValue.doubleValue() != newValue)
                                {
                                    BasicAlertUtil.modifyAlertOEMessage(volumeAlert, newValue, volumeEditor.getCurrentEditValue(), 2);
                                    volumeAlert.setBoolean(49199, true);
                                    AlertServerMessageUtil.sendModifyAlert(volumeAlert);
                                } else
                                {
                                    volumeAlert.setActive(true);
                                }
                            } catch (ParseException e)
                            {
                                StringOut.printException(e);
                            }
                        }
                    } else if (value != null && value.doubleValue() > 0)
                    {
                        String symbol = sAlert.getSubscribeString();
                        volumeAlert = BasicAlertUtil.createBasicAlert(symbol, value.doubleValue(), volumeEditor.getCurrentEditValue(), false, 2, null);
                        volumeAlert.setBoolean(49199, true);

                        //update the basic alert group id so the alert is linked with the current basic group
                        volumeAlert.replaceString(49292, groupId);
                        if (schemeKey != null && !schemeKey.isEmpty())
                        {
                            volumeAlert.replaceString(49280, schemeKey);
                        }
                        AlertServerMessageUtil.sendAddAlert(volumeAlert.getMessage());
                    }
                } else if (!jcbVolume.isSelected() && volumeAlert != null)
                {
                    volumeAlert.setActive(false);
                }
            }
            // Runs after all four fields are processed, or straight away when the alert is not a
            // basic alert.
            super.okAction();
        }
    }

    /**
     * Offers the panel's chosen editor as the default focus only until the user first moves focus
     * with the keyboard. After that, normal layout order applies until resetFirstDefault is called
     * on the next load.
     */
    private class AlertFocusTraversalPolicy extends LayoutFocusTraversalPolicy
    {
        private boolean doDefault = true;

        public AlertFocusTraversalPolicy()
        {
            super();
        }

        public void resetFirstDefault()
        {
            doDefault = true;
        }

        /**
         * While doDefault is set this may return null, when no basic alert matched the loaded
         * message.
         */
        public Component getDefaultComponent(Container container)
        {
            if (doDefault)
            {
                return getFocusComponent();
            }
            return super.getDefaultComponent(container);
        }

        /**
         * Any forward or backward traversal turns off the preferred default for the rest of this
         * alert.
         */
        public Component getComponentAfter(Container container, Component component)
        {
            Component comp = super.getComponentAfter(container, component);
            doDefault = false;
            return comp;
        }

        public Component getComponentBefore(Container container, Component component)
        {
            Component comp = super.getComponentBefore(container, component);
            doDefault = false;
            return comp;
        }
    }

    /**
     * Colours type 1 fire messages with the scheme's "UP" colour for high alerts and "DOWN" for
     * low alerts. Every other case returns null.
     */
    protected Color getMessageColor(AlertMessageEvent event)
    {
        Color messageColor = null;
        if (event != null)
        {
            Object alert = event.getAlert();
            if (alert instanceof AlertFireMessage && colorScheme != null)
            {
                AlertFireMessage fireMessage = (AlertFireMessage) alert;
                Alert customAlert = fireMessage.getAlert();

                if (customAlert != null && customAlert.getType() == 1)
                {
                    if (BasicAlertUtil.isHighAlert(customAlert))
                    {
                        messageColor = colorScheme.getColor("UP");
                    } else if (BasicAlertUtil.isLowAlert(customAlert))
                    {
                        messageColor = colorScheme.getColor("DOWN");
                    }
                }
            }
        }
        return messageColor;
    }

    protected String getAlertSummary(AlertMessageEvent event)
    {
        // The summary, note and message texts are built by AlertPopupMessageFactory from the same
        // event.
        return AlertPopupMessageFactory.getSummaryString(event);
    }

    protected String getAlertNote(AlertMessageEvent event)
    {
        return AlertPopupMessageFactory.getNoteString(event);
    }

    protected String getAlertMessage(AlertMessageEvent event)
    {
        return AlertPopupMessageFactory.getMessageString(event);
    }

    protected String getAlertAdditionalInfo(AlertMessageEvent event)
    {
        // Returns null when there is no event; otherwise it passes on the event's additional
        // message.
        String additionalInfo = null;
        if (event != null)
        {
            additionalInfo = event.getAdditionalMessage();
        }
        return additionalInfo;
    }

    /**
     * Returns the panel built in initComponents, which wraps the basic panel and the offline
     * notice.
     */
    protected JPanel getAlertEditPanel()
    {
        return editPanel;
    }

    protected void editAlert()
    {
        // Opening the full editor needs an order-entry connection first and then an available
        // alert service; each missing condition shows its own warning dialog.
        if (OEServerConnection.isConnected())
        {
			if (AlertServerMessageService.instance().isAlertServiceAvailable())
			{
				//via the server message (OE Message) get the alert and open the edit dialog
				if (serverAlert != null)
				{
					Alert alert = getAlertFromOeMessage(serverAlert);
					if (alert != null)
					{
						// Opens the edit dialog for the resolved alert with no parent component.
						OrderAlertEditDialog.modifyAlert(null, alert, 2);
					} else
					{
						// An id that cannot be resolved is only logged; the user sees no dialog.
						StringOut.println("ERROR: Could not open the alert for editing.");
					}
				} else
				{
					StringOut.println("ERROR: Could not open the alert for editing.");
				}
			} else
			{
				JOptionPane.showMessageDialog(this, "No alert server available to send the alert changes to.", "Alert Service Not Available", JOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Connect to order entry to edit alerts.", "Order Entry Not Connected", JOptionPane.WARNING_MESSAGE);
		}
    }

    protected void cycleSymbol()
    {
        // Sends the alerted symbol from the server message to the cycle event manager, with this
        // panel as the source.
        String symbol = serverAlert.getSymbol();
        CycleEventManager.cycle(this, symbol, 1);
    }

    /**
     * notification of the state of the server changed. Updates the UI through SwingUtilities.invokeLater
     *
     * @param isAvailable whether the server is available or not
     */
    public void serviceAvailable(final boolean isAvailable)
    {
        // Ignored while a trendline alert is shown, because those alerts do not use the basic
        // editors.
        if (trendlineAlert == null)
        {
            // Swing components are changed on the event dispatch thread, since the callback may
            // arrive on another thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The same flag enables the editors, check boxes, captions and edit button,
                    // and hides the offline notice when the server is available.
                    serverStatusPanel.setVisible(!isAvailable);
                    highEditor.setEnabled(isAvailable);
                    lowEditor.setEnabled(isAvailable);
                    blockEditor.setEnabled(isAvailable);
                    volumeEditor.setEnabled(isAvailable);

                    jcbHigh.setEnabled(isAvailable);
                    jcbLow.setEnabled(isAvailable);
                    jcbBlock.setEnabled(isAvailable);
                    jcbVolume.setEnabled(isAvailable);

                    highLabel.setEnabled(isAvailable);
                    lowLabel.setEnabled(isAvailable);
                    blockLabel.setEnabled(isAvailable);
                    volumeLabel.setEnabled(isAvailable);

                    editButton.setEnabled(isAvailable);
                }
            });

            // Asks the parent dialog to re-pack, since showing or hiding the notice changes the
            // panel height.
            parentDialog.doPackLater();
        }
    }

    /**
     * Away-from-desk state does not change anything in this panel.
     */
    public void setIsAwayFromDesk(boolean isAwayFromDesk)
    {
    }

    /**
     * updates the last plus and volume labels on the EDT once the symbol data is refreshed.
     */
    class SymbolRefreshListener implements NSymbolRefreshListener
    {
        /**
         * Runs for each portfolio refresh requested in loadAlert; a non-zero error code leaves the
         * labels untouched.
         */
        public void symbolRefreshed(int error, SymbologyInfo originalSymbolInfo, final SymbolData symbolData)
        {
            if (error == 0)
            {
                // Attribute 202 is read as a price and 118 as a long, matching the ids used for
                // lastPlusTitle and volumeTitle.
                final PriceAD lastPlusAttr = (PriceAD) (symbolData.getAttribute(202));
                final LongAD volumeAttr = (LongAD) (symbolData.getAttribute(118));

                // The attributes are read on the calling thread, while the label updates are
                // posted to the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // A label is rewritten only once a value has actually returned; otherwise
                        // it keeps the bare title set by clearPanel.
                        if (lastPlusAttr.getHasValueReturned())
                        {
                            currentLastLabel.setText(lastPlusTitle + ": " + lastPlusAttr.getFormattedString());
                        }

                        if (volumeAttr.getHasValueReturned())
                        {
                            currentVolumeLabel.setText(volumeTitle + ": " + volumeAttr.getFormattedString());
                        }
                    }
                });
            }
        }
    }
}
