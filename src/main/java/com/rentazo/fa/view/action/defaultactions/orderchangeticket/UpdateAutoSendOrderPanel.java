/*
 * Lets the user set an order ticket action to auto-send the order with a chosen side and,
 * optionally, to run another order ticket action after sending. The panel shows an info text, six
 * radio buttons in one group for the side, and a combo of eligible action names. The constructor
 * builds these and then loads the action's side (key 260) and after-send action name (key 65266);
 * updateActionFromPanel writes both back. The static helpers read those keys at send time:
 * getSendOrderTradeType returns the side, getAfterSendUpdatAction finds and clones the named
 * action, and afterSendResetActionThread applies that action to the ticket view.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UpdateAutoSendOrderPanel extends JPanel
{
	private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	/**
	 * Public, so code outside this panel can use the same localized command text; the panel also
	 * shows it as its header.
	 */
	public static final String AUTO_SEND_ORDER_COMMAND = theStringBundle.getString("OTAP_Update_AutoSend");

    /**
     * The six radios share one ButtonGroup, and updatePanelFromAction selects useTicketSideRadio
     * first, so after construction exactly one of them is selected.
     */
    private JRadioButton useTicketSideRadio;
    private JRadioButton buyRadio;
    private JRadioButton buyCoverRadio;
    private JRadioButton sellRadio;
    private JRadioButton sellShortRadio;
    private JRadioButton ssxRadio;

    /**
     * Holds action names as plain strings, with a blank entry at index 0.
     */
    private JComboBox afterSendActionCB;

	public UpdateAutoSendOrderPanel(NeoPlugin neoPlugin)
	{
		super();

        init();

		updatePanelFromAction(neoPlugin);
	}

    private void init()
    {
        initControls();

		View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

	private void initControls()
	{
        CellConstraints cell = new CellConstraints();

        String infoText = "This enables your action button to Auto-Send the Order after \n" +
                          "applying the configured updates successfully. All order validations \n" +
                          "and confirmations will still be performed on send.";

        NWrappingLabel infoLabel = new NWrappingLabel(infoText);

        JPanel infoPanel = new JPanel(new FormLayout(
                "10dlu, fill:100px:grow, 20dlu",
                "0dlu, pref, 0dlu"));
        infoPanel.add(infoLabel, cell.xy(2, 2));


        // Side panel
        ButtonGroup group = new ButtonGroup();
        // All six radios join the same ButtonGroup, so selecting one clears the others;
        // useTicketSideRadio is saved as side 0.
        useTicketSideRadio = createRadio("Use Ticket Side", "radio.useTicketSide", group);
        buyRadio = createRadio("Buy", "radio.buy", group);
        buyCoverRadio = createRadio("Buy Cover", "radio.buycover", group);
        sellRadio = createRadio("Sell", "radio.sell", group);
        sellShortRadio = createRadio("Sell Short", "radio.sellshort", group);
        ssxRadio = createRadio("SSX", "radio.ssx", group);

        NLabel useThisSide = new NLabel("Send Order with Side");
        useThisSide.setFontBold();

        // Row 2 holds the title and rows 4 to 14 hold one radio each, with 1dlu gaps between
        // radios; the title spans columns 2 and 3, so it sits left of the indented radios.
        JPanel sidePanel = new JPanel(new FormLayout(
                "10dlu, 20dlu, left:default:grow, 10dlu",
                "0dlu, default, 4dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 0dlu"));
        sidePanel.add(useThisSide, cell.xyw(2, 2, 2, "L,C"));
        sidePanel.add(useTicketSideRadio, cell.xy(3, 4));
        sidePanel.add(buyRadio, cell.xy(3, 6));
        sidePanel.add(buyCoverRadio, cell.xy(3, 8));
        sidePanel.add(sellRadio, cell.xy(3, 10));
        sidePanel.add(sellShortRadio, cell.xy(3, 12));
        sidePanel.add(ssxRadio, cell.xy(3, 14));


        // After-Send Update Action combo panel
        NLabel actionLabel = new NLabel("After Send Update Action (optional)");
        actionLabel.setFontBold();

        // Get the list of Order Ticket Actions that set neither a side
        // nor an after-send action
        afterSendActionCB = initTicketDefaultsActionCombo();

        JPanel actionPanel = new JPanel(new FormLayout(
                "10dlu, 20dlu, left:default:grow, 10dlu",
                "0dlu, default, 4dlu, default, 0dlu"));
        actionPanel.add(actionLabel, cell.xyw(2, 2, 2, "L,C"));
        actionPanel.add(afterSendActionCB, cell.xy(3, 4));


        // Set into the main panel
        JPanel mainPanel = new JPanel(new FormLayout(
                "fill:default:grow",
                "5dlu, pref, 6dlu, default, 6dlu, default, 5dlu"));
        mainPanel.add(infoPanel, cell.xy(1, 2));
        mainPanel.add(sidePanel, cell.xy(1, 4));
        mainPanel.add(actionPanel, cell.xy(1, 6));


        // Header Label
        NLabel headerLabel = new NLabel(AUTO_SEND_ORDER_COMMAND);
		headerLabel.setFontBold();

		setLayout(new BorderLayout());
		add(headerLabel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}

    /**
     * Creates an unselected radio with no margin and the given text and component name, then
     * registers it in the group; the caller keeps the reference so it can read the selection
     * later.
     */
    private JRadioButton createRadio(String text, String qaname, ButtonGroup group)
    {
        JRadioButton radio = new JRadioButton(text);

        radio.setName(qaname);
        radio.setSelected(false);
        NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));

        group.add(radio);

        return radio;
    }

	/**
	 * useTicketSideRadio is selected before anything is read, so a null action, null attributes, a
	 * missing side or a side outside the five handled values all fall back to it. For example, a
	 * stored side whose value is 2 selects sellRadio, and the group then clears
	 * useTicketSideRadio.
	 */
	private void updatePanelFromAction(NeoPlugin action)
	{
        // Use Ticket Side, the simple, first option
        useTicketSideRadio.setSelected(true);

		if (action != null)
		{
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();
			if (attributes != null)
			{
				// Get the Side/TradeType and set panel
				StringAttribute sideAttr = (StringAttribute) attributes.get(260);
                if (sideAttr != null)
				{
					// A side string that cannot be parsed becomes TradeType.NONE, which falls to
					// the default branch and keeps the ticket-side radio selected.
					TradeType ttype = TradeType.fromString(sideAttr.getString(), TradeType.NONE);
					int side = ttype.getValue();
					switch (side)
					{
						case 1:
                			buyRadio.setSelected(true);
							break;

						case 2:
							sellRadio.setSelected(true);
							break;

						case 3:
							sellShortRadio.setSelected(true);
							break;

						case 99:
                			buyCoverRadio.setSelected(true);
							break;

						case 6:
							ssxRadio.setSelected(true);
							break;

						default: // TradeType.NONE
							break;
					}
				}

                // Runs whenever attributes exist, even when no side is stored, so the after-send
                // combo always reflects the action.
                loadDefaultsAction(attributes);
			}
		}
	}

	/**
	 * For a non-null action, the side is always written under key 260 as the name of the trade
	 * type for the chosen value, including value 0 when Use Ticket Side is selected; key 65266 is
	 * then updated from the combo.
	 */
	public void updateActionFromPanel(NeoPlugin action)
	{
		if (action != null)
		{
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			// The group allows only one selected radio, so at most one branch matches; when none
			// matches, the value stays 0.
			int side = 0; // TradeType.NONE
                     if (buyRadio.isSelected())        { side = 1;
			} else if (buyCoverRadio.isSelected()) { side = 99;
			} else if (sellRadio.isSelected())     { side = 2;
			} else if (sellShortRadio.isSelected()){ side = 3;
			} else if (ssxRadio.isSelected())      { side = 6;
			}

			TradeType ttype = TradeType.fromValue(Integer.valueOf(side), TradeType.NONE);
			attributes.put(new StringAttribute(260, ttype.getName()));

            saveDefaultsAction(attributes);
		}
	}


    /**
     * Selects the stored after-send action name in the combo; a missing key leaves the combo as it
     * is, and a key whose name is empty only logs a message.
     */
    private void loadDefaultsAction(OrderAttributes attributes)
    {
        this.afterSendActionCB.setSelectedItem(0);

        StringAttribute attr = (StringAttribute) attributes.get(65266);
        if (attr != null)
        {
            String actionName = attr.getString();
            if (actionName != null && actionName.length() > 0)
            {
                this.afterSendActionCB.setSelectedItem(actionName);
            }
            else
            {
                StringOut.println("Could not find the Ticket Defaults Action named: " + actionName);
            }
        }
    }

    private void saveDefaultsAction(OrderAttributes attributes)
    {
        // The blank first entry removes any stored name; only a non-empty name is stored.
        String defaultsAction = (String) this.afterSendActionCB.getSelectedItem();
        if (defaultsAction != null && !defaultsAction.isEmpty())
        {
            attributes.put(new StringAttribute(65266, defaultsAction));
        }
        else
        {
            // Removing the key instead of storing an empty string matters because
            // initTicketDefaultsActionCombo excludes any action whose key 65266 is present at all.
            attributes.remove(Integer.valueOf(65266));
        }
    }

    /**
     * Returns the side stored under key 260 only when its value is one of the six recognized
     * values, including 0; a missing key, an unparseable string or any other value gives null. The
     * attributes argument must not be null. For example, a stored value of 99 is returned as is,
     * while a value of 4 gives null.
     */
    public static TradeType getSendOrderTradeType(OrderAttributes attributes)
    {
        TradeType ttype = null;

        StringAttribute sideAttr = (StringAttribute) attributes.get(260);
        if (sideAttr != null)
        {
            ttype = TradeType.fromString(sideAttr.getString());
            if (ttype != null)
            {
                int side = ttype.getValue();
                switch (side)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 99:
                    case 6:
                    case 0:
                        break;

                    default:
                        ttype = null;
                        break;
                }
            }
        }

        return ttype;
    }

    /**
     * Lists order ticket action names that may run after sending. An action is left out when its
     * attributes hold a side (key 260) or an after-send name (key 65266), so the chosen action
     * neither sets a side nor chains to another action; a description whose plugin is not an
     * OrderTicketAction is kept.
     */
    private JComboBox<String> initTicketDefaultsActionCombo()
    {
        List<NeoPluginDescription> actionList = ActionUtil.getOrderActionsByClass(OrderTicketAction.class);
        List<String> actions = new ArrayList<String>();

        boolean skip = false;
        NeoPlugin plugin;
        PluginAttributes attrs;
        OrderTicketAction action;
        for (NeoPluginDescription actionPlugin: actionList)
        {
            // Reset for each entry, because plugins that are not an OrderTicketAction bypass the
            // check below and depend on this reset to be included.
            skip = false;
            plugin = actionPlugin.getPlugin();
            if ((plugin instanceof OrderTicketAction))
            {
                action = (OrderTicketAction) plugin;
                attrs = action.getAttributes();

                // Not an action that sets a side
                skip = attrs.get(260) != null;

                // Not AutoSendOrder action
                skip = skip || (attrs.get(65266) != null);
            }

            if (!skip)
            {
                actions.add(actionPlugin.getName());
            }
        }

        Vector<String> vector = new Vector<String>(actions);
        // Index 0 is the blank "no after-send action" entry, which saveDefaultsAction treats as none.
        vector.add(0, "");
        // Every entry is a String, which lets saveDefaultsAction cast getSelectedItem; the
        // prototype value sets the combo width to fifteen wide characters, whatever the longest
        // name is.
        NJComboBox<String> combo = new NJComboBox<String>(new DefaultComboBoxModel(vector));
        combo.setMaximumRowCount(20);
        combo.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");

        return combo;
    }

    /**
     * Applies the after-send action to the ticket view by calling
     * OrderTicketFinishAbility.performAbility directly; a null view or a null action returns
     * without doing anything. Keys 260 and 65266 are removed first, so the applied action carries
     * neither a side nor another after-send name.
     */
    public static void afterSendResetActionThread(OEView ticketView, OrderTicketAction afterSendAction)
    {
        if (ticketView == null || afterSendAction == null)
        {
            return;
        }

        OrderTicketFinishAbility ldAbility = new OrderTicketFinishAbility();

        PluginAttributes attrs = afterSendAction.getAttributes();
        attrs.remove(Integer.valueOf(260));
        attrs.remove(Integer.valueOf(65266));

        // Set the frame and symbol data the ability needs into the action
        attrs.put(65334, ticketView.getMainFrame());
        attrs.put(65335, ticketView.getSymbolData());

        // The frame and symbol data are present only for this call and are removed right after it
        // returns, so the action's attributes end up without them.
        ldAbility.performAbility(afterSendAction);

        // ... and clean up the attributes
        attrs.remove(Integer.valueOf(65334));
        attrs.remove(Integer.valueOf(65335));
    }


    /**
     * Returns the action named under key 65266, or null when the key is missing, holds an empty
     * name, or names no OrderTicketAction.
     */
    public static OrderTicketAction getAfterSendUpdatAction(OrderAttributes attributes)
    {
        OrderTicketAction defaultsAction = null;

        StringAttribute attr = (StringAttribute) attributes.get(65266);
        if (attr != null)
        {
            String name = attr.getString();
            if (name != null && name.length() > 0)
            {
                defaultsAction = getOrderTicketActionByName(name);
            }
        }

        return defaultsAction;
    }

    /**
     * Matches description names ignoring case and works on a clone of the plugin, stripping keys
     * 260 and 65266 from the clone's attributes; if several descriptions match, the clone from the
     * last one is returned.
     */
    private static OrderTicketAction getOrderTicketActionByName(String name)
    {
        OrderTicketAction cloneAction = null;

        List<NeoPluginDescription> actionList = ActionUtil.getOrderActionsByClass(OrderTicketAction.class);
        PluginAttributes attrs;

        // The "name" is the action description...
        for (NeoPluginDescription actionPlugin: actionList)
        {
            if (name.equalsIgnoreCase(actionPlugin.getName()))
            {
                NeoPlugin plugin = actionPlugin.getPlugin();
                if (plugin instanceof OrderTicketAction)
                {
                    // ... but we want the associated plugin Attributes
                    cloneAction = (OrderTicketAction) ((OrderTicketAction)plugin).clone();

                    attrs = cloneAction.getAttributes();
                    attrs.remove(Integer.valueOf(260));
                    attrs.remove(Integer.valueOf(65266));
                }
            }
        }

        return cloneAction;
    }
}
