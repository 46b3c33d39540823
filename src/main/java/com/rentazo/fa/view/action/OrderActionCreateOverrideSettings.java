/*
 * Swing panel that lets a user override size, price, display price and held state for a
 * multi-order action, and set the confirm, reference ID, totals, manage-together and
 * exchange-rounding options. The constructor builds the layout and syncs which fields are enabled.
 * Each time the panel is shown, setDefaultValues reloads the widgets from the MultiOrderAction and
 * from the first OrderActionCreateDefaultSettings entry, then checks permission and mutability
 * across every entry. Override checkbox clicks reach actionPerformed, and key releases in the size
 * field re-check the external adjust button. The caller reads the choices back through the
 * getters.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.resources.lang.OrderActionCreateOverrideSettingsBundle;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class OrderActionCreateOverrideSettings
    extends JPanel
    implements ActionListener, KeyListener {

    /**
     * Labels are loaded once, at class load; the override labels also act as action commands in
     * actionPerformed, because a JCheckBox with no explicit action command reports its text.
     */
    private static ResourceBundle resource = ResourceBundle.getBundle(OrderActionCreateOverrideSettingsBundle.class.getName());
    protected static final String MANAGE_TOGETHER_LABEL = resource.getString("OACOS_ManageTogetherLabel");
    protected static final String CONFIRM_ORDER_LABEL = resource.getString("OACOS_ConfirmOrderLabel");
    protected static final String AUTO_REF_ID_LABEL = resource.getString("OACOS_AutoRefIDLabel");
    protected static final String SHOW_TOTALS_LABEL = resource.getString("OACOS_ShowTotalsLabel");
    protected static final String OFFSET_LABEL = resource.getString("OACOS_OffsetLabel");
    protected static final String OVERRIDE_SIZE = resource.getString("OACOS_OverrideSize" );
    protected static final String OVERRIDE_PRICE = resource.getString("OACOS_OverridePrice");
    protected static final String OVERRIDE_DISPLAYPRICE = resource.getString("OACOS_OverrideDisplayPrice" );
    protected static final String OVERRIDE_SETTINGS = resource.getString("OACOS_OverrideSettings" );
    protected static final String OVERRIDE_HELD = resource.getString("OACOS_OverrideHeld" );
    protected static final String USE_EXCHANGE_ROUNDING_LABEL = resource.getString("OACOS_UseExchangeRoundingLabel" );

    /**
     * Applied to the whole component tree at the end of addComponents.
     */
    private Font defaultFont = ActionUtil.actionCreateDefaultFont;

    protected JCheckBox manageCheckBox = new JCheckBox(MANAGE_TOGETHER_LABEL);
    protected JCheckBox confirmCheckBox = new JCheckBox(CONFIRM_ORDER_LABEL);
    protected JCheckBox refIDCheckBox = new JCheckBox(AUTO_REF_ID_LABEL);
    protected JCheckBox totalsOnlyCheckBox = new JCheckBox(SHOW_TOTALS_LABEL);
    protected JCheckBox exchangeRoundingCheckBox = new JCheckBox(USE_EXCHANGE_ROUNDING_LABEL);

    protected JCheckBox overrideSizeCheckBox = new JCheckBox(OVERRIDE_SIZE);
	/**
	 * Read through getInt by both adjustButton and getOverrideSize.
	 */
	protected NumberField sizeTF = new NumberField(10);

    protected JCheckBox overridePriceCheckBox = new JCheckBox(OVERRIDE_PRICE);
    protected PriceTypes pricePT;
    protected JLabel priceOffsetLabel = new JLabel(OFFSET_LABEL);
    protected PriceIncrementEditor priceOffset;

    protected JCheckBox overrideDisplayPriceCheckBox = new JCheckBox(OVERRIDE_DISPLAYPRICE);
    protected PriceTypes displayPricePT;
    protected JLabel displayPriceOffsetLabel = new JLabel(OFFSET_LABEL);
    protected PriceIncrementEditor displayPriceOffset;

    /**
     * External button that adjustButton enables or disables; may be null, which adjustButton
     * checks for.
     */
    protected JButton adjustButton;
    /**
     * Only index 0 supplies default size and confirm values, but every entry is consulted by
     * isPermissibleAttribute and isMutableAttribute.
     */
    protected OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings;
    protected MultiAction action;

    protected JCheckBox overrideHeldCheckBox = new JCheckBox(OVERRIDE_HELD);
    protected ShortLocationActionPanel shortLocationPanel;

    /**
     * Cached copy of the held checkbox, refreshed only by updateHeld; getOverrideHeld reads this,
     * not the checkbox.
     */
    private boolean held;
	
	public OrderActionCreateOverrideSettings(JButton adjustButton,
                                             OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings,
                                             MultiAction action) {
        this.action = action;
		this.adjustButton = adjustButton;
        this.orderActionCreateDefaultSettings = orderActionCreateDefaultSettings;
		// addComponents must run first, because adjustAllFields reads the components it creates;
		// adjustAllFields then disables the fields whose override checkbox starts unselected.
		addComponents();
		adjustAllFields();
	}
	
	protected void addComponents() {
		sizeTF.addKeyListener(this);
		sizeTF.setColumns(6);
		overrideSizeCheckBox.addActionListener(this);

		pricePT = new PriceTypes(1);
		priceOffset = new PriceIncrementEditor(0.0, false, 0.01, true);
		
		overridePriceCheckBox.addActionListener(this);
		
		displayPricePT = new PriceTypes(1);
		displayPriceOffset = new PriceIncrementEditor(0.0, false, 0.01, true);
		overrideDisplayPriceCheckBox.addActionListener(this);

        shortLocationPanel = new ShortLocationActionPanel();
        overrideHeldCheckBox.addActionListener(this);

        CellConstraints cell = new CellConstraints();

        // Columns 2, 4, 6 and 8 hold the checkbox, the size field or price type, the offset label
        // and the offset editor; rows 2, 4, 6 and 8 hold size, price, display price and held; odd
        // indices are spacing.
        JPanel overridePanel = new JPanel(new FormLayout("5px, left:default, 5dlu, fill:default, 5dlu, default, 2dlu," +
		" fill:default, 8px", "5px, default, 2dlu, default, 2dlu, default, 2dlu, default, 10px"));
        overridePanel.add(overrideSizeCheckBox, cell.xy(2, 2));
        overridePanel.add(sizeTF, cell.xy(4, 2));


        overridePanel.add(overridePriceCheckBox, cell.xy(2, 4));
        overridePanel.add(pricePT, cell.xy(4, 4));
        overridePanel.add(priceOffsetLabel, cell.xy(6, 4));
        overridePanel.add(priceOffset, cell.xy(8, 4));

        overridePanel.add(overrideDisplayPriceCheckBox, cell.xy(2, 6));
        overridePanel.add(displayPricePT, cell.xy(4, 6));
        overridePanel.add(displayPriceOffsetLabel, cell.xy(6, 6));
        overridePanel.add(displayPriceOffset, cell.xy(8, 6));


        overridePanel.add(overrideHeldCheckBox, cell.xy(2, 8));

        // The held checkbox is hidden unless feature 74 is enabled for the master user;
        // setDefaultValues applies the same test before restoring its state.
        if (!UserData.getMasterUser().isFeatureEnabled(74)) {
			overrideHeldCheckBox.setVisible(false);
		}

        JPanel bottomCheckboxPanel = new JPanel(new FormLayout("left:default",
        "default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default"));
        bottomCheckboxPanel.add(confirmCheckBox, cell.xy(1, 1));
        bottomCheckboxPanel.add(refIDCheckBox, cell.xy(1, 3));
        bottomCheckboxPanel.add(totalsOnlyCheckBox, cell.xy(1, 5));
        // Manage-together only appears for a ScaledOrderAction; otherwise exchange rounding moves
        // up to row 7 so no empty row is left.
        if (action instanceof ScaledOrderAction) {
           bottomCheckboxPanel.add(manageCheckBox, cell.xy(1, 7));
           bottomCheckboxPanel.add(exchangeRoundingCheckBox, cell.xy(1,9));
        } else {
           bottomCheckboxPanel.add(exchangeRoundingCheckBox, cell.xy(1,7));
        }

        JPanel mainPanel = new JPanel(new FormLayout("5dlu:grow, fill:default, 5dlu:grow",
        "5dlu, default, 5dlu, default, 5dlu:grow"));
        mainPanel.add(overridePanel, cell.xy(2, 2));
        mainPanel.add(bottomCheckboxPanel, cell.xy(2, 4));

		// A 10-pixel empty margin wraps an untitled title border.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), ViewDefaults.getTitleBorder("")));
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

		// Runs after every child is added so that the font reaches all of them.
		View.changeFontStatic(this, defaultFont);
		
        overridePanel.setBorder(ViewDefaults.getTitleBorder(OVERRIDE_SETTINGS));

		// Gives the widgets fixed names so they can be looked up by name.
		addComponentNames();
	}

	public void addComponentNames() {
		overrideSizeCheckBox.setName("checkbox.override.size");

		sizeTF.setName("field.size");

		overridePriceCheckBox.setName("checkbox.override.price");
		pricePT.setName("combobox.price");
		priceOffset.setName("spinner.price.offset");

		overrideDisplayPriceCheckBox.setName("checkbox.override.display.price");
		displayPricePT.setName("combobox.display.price");
		displayPriceOffset.setName("spinner.display.price.offset");

		manageCheckBox.setName("checkbox.manage.orders");
		confirmCheckBox.setName("checkbox.confirm.order");
		totalsOnlyCheckBox.setName("checkbox.totals.only");
        refIDCheckBox.setName("checkbox.ref.id");
        exchangeRoundingCheckBox.setName("checkbox.use.exchange.rounding");

 	}

	/**
	 * Defaults are reloaded on every show, so edits from an earlier showing are overwritten.
	 */
	public void setVisible(boolean visible) {
        if (visible) {
            setDefaultValues();
        }
		// Focusing and selecting the size text lets typing replace the current size at once.
		sizeTF.requestFocus();
		sizeTF.selectAll();
		super.setVisible(visible);
	}
	
    /**
     * set all fields based from default values in MultiOrderAction
     */
    protected void setDefaultValues() {

        // Requires action to be a MultiOrderAction; any other type fails this cast.
        MultiOrderAction multiAction = (MultiOrderAction) action;

        // When any default settings entry forbids flag 1, the size override is cleared on the
        // action itself before overrideSize() is read back.
        if (!isPermissibleAttribute(1)) {
            multiAction.setNoOverrideSize();
        }
        boolean canOverrideSize = multiAction.overrideSize();
        if (canOverrideSize) {
            int overrideSize = multiAction.getOverrideSize();
            // An override size of 0 leaves the checkbox and field as they are.
            if (overrideSize != 0) {
                boolean overrideSizeSet = false;

                // special case: if orderAction size is already set then use that value
                if (overrideSize == MultiOrderAction.getDefaultOverrideSize()) {
                    if (action != null) {
                        OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
                        if (actionAttributes != null) {
                            IntegerAttribute attribute = (IntegerAttribute) actionAttributes.get(22);
                            if (attribute != null) {
                                overrideSize = attribute.getInteger();
                                overrideSizeSet = true;
                            }
                        }
                    }
                } else {
                    overrideSizeSet = true;
                }

                if ((orderActionCreateDefaultSettings != null) && (!overrideSizeSet)) {
                    // reset override size to default define in OrderActionCreate
                    overrideSizeCheckBox.setSelected(true);
                    overrideSize = orderActionCreateDefaultSettings[0].getDefaultSize();
                }
                overrideSizeCheckBox.setSelected(true);
                // Non-positive sizes leave the field text unchanged, although the checkbox is
                // still selected.
                if (overrideSize > 0) {
                    sizeTF.setText(Integer.toString(overrideSize));
                }
            }
        } else {
            overrideSizeCheckBox.setSelected(false);
        }
        // Price follows the same pattern with flag 8; a price type of 0 means there is nothing to
        // restore.
        if (!isPermissibleAttribute(8)) {
            multiAction.setNoOverridePrice();
        }
        boolean canOverridePrice = multiAction.overridePrice();
        if (canOverridePrice) {
            int priceType = multiAction.getOverridePriceType();
            if (priceType != 0) {
                double priceOffsetDouble = multiAction.getOverridePriceOffset();
                overridePriceCheckBox.setSelected(true);
                pricePT.setPriceType(priceType);
                // The offset is passed as text, so 0.05 becomes "0.05".
                priceOffset.setValue(Double.toString(priceOffsetDouble));
            }
        } else {
            overridePriceCheckBox.setSelected(false);
        }
        // Display price follows the same pattern with flag 4096.
        if (!isPermissibleAttribute(4096)) {
            multiAction.setNoOverrideDisplayPrice();
        }
        boolean canOverrideDisplayPrice = multiAction.overrideDisplayPrice();
        if (canOverrideDisplayPrice) {
            int displayPriceType = multiAction.getOverrideDisplayPriceType();
            if (displayPriceType != 0) {
                double priceOffsetDouble = multiAction.getOverrideDisplayPriceOffset();
                overrideDisplayPriceCheckBox.setSelected(true);
                displayPricePT.setPriceType(displayPriceType);
                displayPriceOffset.setValue(Double.toString(priceOffsetDouble));
            }
        } else {
            overrideDisplayPriceCheckBox.setSelected(false);
        }

        if (UserData.getMasterUser().isFeatureEnabled(74)) {
            overrideHeldCheckBox.setSelected(multiAction.isHeld());
        } else {
            overrideHeldCheckBox.setSelected(false);
        }
        // Copies the checkbox state into held, so getOverrideHeld matches what was just restored.
        updateHeld();

        // set override short location if it is there
        String shortLocation = multiAction.getOverrideShortLocation();
        // A null or empty short location keeps the panel's current value.
        if (shortLocation != null && shortLocation.length() > 0) {
            shortLocationPanel.setShortLocation(shortLocation);
        }

        // Order matters: enableFields may deselect and clear groups that are not allowed, then
        // adjustAllFields syncs field enablement and the button to the resulting checkbox states.
        setConfirmValues();
        enableFields();
        adjustAllFields();
    }

    /**
     * set enable fields based on permissions and immutability
     */
    protected void enableFields() {
        // A group is enabled only when every entry permits the flag and at least one marks it
        // mutable; otherwise it is deselected, emptied (null size text, 0.0 offsets) and disabled.
        if (isPermissibleAttribute(1) && isMutableAttribute(1)) {
            overrideSizeCheckBox.setEnabled(true);
            sizeTF.setEnabled(true);
        } else {
            overrideSizeCheckBox.setSelected(false);
            overrideSizeCheckBox.setEnabled(false);
            sizeTF.setText(null);
            sizeTF.setEnabled(false);
        }
        if (isPermissibleAttribute(8) && isMutableAttribute(8)) {
            overridePriceCheckBox.setEnabled(true);
            pricePT.setEnabled(true);
            priceOffsetLabel.setEnabled(true);
            priceOffset.setEnabled(true);
        } else {
            overridePriceCheckBox.setSelected(false);
            overridePriceCheckBox.setEnabled(false);
            pricePT.setEnabled(false);
            priceOffsetLabel.setEnabled(false);
            priceOffset.setPrice(0.0);
            priceOffset.setEnabled(false);
        }
        if (isPermissibleAttribute(4096) && isMutableAttribute(4096)) {
            overrideDisplayPriceCheckBox.setEnabled(true);
            displayPricePT.setEnabled(true);
            displayPriceOffsetLabel.setEnabled(true);
            displayPriceOffset.setEnabled(true);
        } else {
            overrideDisplayPriceCheckBox.setSelected(false);
            overrideDisplayPriceCheckBox.setEnabled(false);
            displayPricePT.setEnabled(false);
            displayPriceOffsetLabel.setEnabled(false);
            displayPriceOffset.setPrice(0.0);
            displayPriceOffset.setEnabled(false);
        }
    }

    /**
     *
     * @param flag  -  attribute flag to check
     * @return true if any attributes are mutable
     */
    protected boolean isMutableAttribute(int flag) {
        boolean isMutable = false;
        for (int i=0; i<orderActionCreateDefaultSettings.length; i++) {
            OrderAttributes attributes = orderActionCreateDefaultSettings[i].getOrderLibraryAttributes();
            if (attributes != null) {
                if (attributes.isMutableAttribute(flag)) {
                    isMutable = true;
                    break;
                }
            }
        }
        return isMutable;
    }
    
    /**
     *
     * @param flag  -  attribute flag to check
     * @return true if all attributes are permissible
     */
    protected boolean isPermissibleAttribute(int flag) {
        boolean isPermissible = true;
        for (int i=0; i<orderActionCreateDefaultSettings.length; i++) {

            OrderAttributes attributes = orderActionCreateDefaultSettings[i].getOrderLibraryAttributes();
            if (attributes != null) {
                if (!attributes.isPermissibleAttribute(flag)) {
                    isPermissible = false;
                    break;
                }
            }
        }
        return isPermissible;
    }
    
    protected void setConfirmValues() {
        // Confirm starts from the first entry, but is forced on and locked when
        // OESettingsData.requireVerify(1) is true; nothing here re-enables it afterwards.
        confirmCheckBox.setSelected(orderActionCreateDefaultSettings[0].getConfirmOrder());
        if (OESettingsData.requireVerify(1)) {
            confirmCheckBox.setSelected(true);
            confirmCheckBox.setEnabled(false);
        }
		refIDCheckBox.setSelected(orderActionCreateDefaultSettings[0].getAutoGenerateRefID());

        totalsOnlyCheckBox.setSelected(orderActionCreateDefaultSettings[0].getShowTotalsOnly());
        MultiOrderAction multiAction = (MultiOrderAction) action;
        OrderAttributes additionalAttributes = (OrderAttributes) multiAction.getAdditionalAttributes();
        // Whether attribute 65333 is present decides if manage-together follows the action type or
        // the action flag.
        IntegerAttribute actionFlagAttribute = (IntegerAttribute) additionalAttributes.getAttribute(65333);
        // set manageTogether true by default on ScaledOrderAction creation
        if ((actionFlagAttribute == null) && (action instanceof ScaledOrderAction)) {
            manageCheckBox.setSelected(true);
        } else if ((actionFlagAttribute == null) && (!(action instanceof ScaledOrderAction))) {
            manageCheckBox.setSelected(false);
        } else if (action instanceof MultiOrderAction) {
            int actionFlag = ((MultiOrderAction) action).getActionFlag();
            if ((actionFlag & 8) == 8) {
                manageCheckBox.setSelected(true);
            } else {
                manageCheckBox.setSelected(false);
            }
        }
        // Exchange rounding always follows bit 0x10 of the action flag, whether or not the
        // attribute exists.
        if (action instanceof MultiOrderAction) {
            int actionFlag2  = ((MultiOrderAction)action).getActionFlag();
            if ((actionFlag2 & 0x10) == 16) {
                exchangeRoundingCheckBox.setSelected(true);
            } else {
                exchangeRoundingCheckBox.setSelected(false);
            }
        }
    }

    /**
     * Returns the widest minimum width among the four override checkboxes; the Integer.MIN_VALUE
     * start is replaced by the first Math.max.
     */
    protected int getMaximumCheckBoxLength() {
		int max = Integer.MIN_VALUE;
		Dimension sizeCheckBoxDim = overrideSizeCheckBox.getMinimumSize();
		Dimension priceCheckBoxDim = overridePriceCheckBox.getMinimumSize();
		Dimension diplayPriceCheckBoxDim = overrideDisplayPriceCheckBox.getMinimumSize();
        Dimension heldCheckBoxDim = overrideHeldCheckBox.getMinimumSize();
        max = Math.max(sizeCheckBoxDim.width, priceCheckBoxDim.width);
        max = Math.max(max, diplayPriceCheckBoxDim.width);
        max = Math.max(max, heldCheckBoxDim.width);
        return max;
    }
	
	public boolean getDoConfirm() {
		return confirmCheckBox.isSelected();
	}

    public boolean getManageTogether() {
        return manageCheckBox.isSelected();
    }

    public boolean getGenerateRefID() {
		return refIDCheckBox.isSelected();
	}
	
	public boolean getShowTotals() {
		return totalsOnlyCheckBox.isSelected();
	}
	
	public boolean getCanOverrideSize() {
		return overrideSizeCheckBox.isSelected();
	}
	
	public int getOverrideSize() {
		return sizeTF.getInt();
	}
	
	public boolean getCanOverridePrice() {
		return overridePriceCheckBox.isSelected();
	}
	
	public int getOverridePriceType() {
		return pricePT.getPriceType();
	}
	
	public double getOverridePriceOffset() {
		return priceOffset.getDouble();
	}
	
	public boolean getCanOverrideDisplayPrice() {
		return overrideDisplayPriceCheckBox.isSelected();
	}
	
	public int getOverrideDisplayPriceType() {
		return displayPricePT.getPriceType();	
	}

	public double getOverrideDisplayPriceOffset() {
		return displayPriceOffset.getDouble();		
	}

	public boolean getUseExchangeRounding() {
		return exchangeRoundingCheckBox.isSelected();
	}
	
	/**
	 * Dispatches on the action command, which is the checkbox label text; only the override
	 * checkboxes register this listener.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (OVERRIDE_SIZE.equals(command)) {
			adjustSizeFields();
		} else if (OVERRIDE_PRICE.equals(command)) {
			adjustPriceFields();
		} else if (OVERRIDE_DISPLAYPRICE.equals(command)) {
			adjustDisplayPriceFields();
        } else if (OVERRIDE_HELD.equals(command)) {
            updateHeld();
        }
	}

    public String getShortLocation() {
        return shortLocationPanel.getShortLocation();
    }

	protected void adjustAllFields() {
		adjustSizeFields();
		adjustPriceFields();
		adjustDisplayPriceFields();
		adjustButton();
    }
	
	protected void adjustSizeFields() {
		sizeTF.setEnabled(overrideSizeCheckBox.isSelected());
		adjustButton();
	}
	
	protected void adjustPriceFields() {
		boolean checkBoxSelected = overridePriceCheckBox.isSelected();
		pricePT.setEnabled(checkBoxSelected);
		priceOffsetLabel.setEnabled(checkBoxSelected);
		priceOffset.setEnabled(checkBoxSelected);
	}
	
	protected void adjustDisplayPriceFields() {
		boolean checkBoxSelected = overrideDisplayPriceCheckBox.isSelected();
		displayPricePT.setEnabled(checkBoxSelected);
		displayPriceOffsetLabel.setEnabled(checkBoxSelected);
		displayPriceOffset.setEnabled(checkBoxSelected);
	}

    protected void updateHeld() {
        held = overrideHeldCheckBox.isSelected();
	}

    /**
     * Reports 1 or 0 from the cached held flag, not directly from the checkbox.
     */
    public int getOverrideHeld() {
        return (held ? 1 : 0);
    }
	public void keyTyped(KeyEvent e) {
	}
	
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Reacting on key release means the field text already includes the keystroke when
	 * adjustButton reads it.
	 */
	public void keyReleased(KeyEvent e) {
		adjustButton();
	}
	

	/**
	 * The button is enabled when the size override is off or the size is above zero. For example,
	 * with the checkbox selected, a size of 0 disables it and "5" enables it.
	 */
	protected void adjustButton() {
		boolean enabled = false;
		int size = sizeTF.getInt();
		if (size > 0) {
			enabled = true;
		}
		
		if (!overrideSizeCheckBox.isSelected()) {
			enabled = true;
		}
		if (adjustButton != null) {
			adjustButton.setEnabled(enabled);
		}
	}
	
	public static void main(String[] args) {
		try {
			// If the look and feel cannot be set, the exception is ignored and the default look
			// and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch(Exception e) {}
		JFrame frame = new JFrame();
		OrderActionCreateOverrideSettings orderActionCreateOverrideSettings = new OrderActionCreateOverrideSettings(null, null, null);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(orderActionCreateOverrideSettings, BorderLayout.CENTER);
		frame.setSize(440, 600);
		frame.setVisible(true);
	}
}
