package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SubscriptionFailedListener;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.CompListFocusTraversalPolicy;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface
{
    private static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    private final NJComboBox<String> sideComboBox = new NJComboBox<>();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    /**
     * Shows up to nine fraction digits with no grouping and no trailing zeros, e.g. 12.5 stays
     * "12.5" and 0.123456789 is shown in full.
     */
    private final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    private final NJComboBox<String> destinationComboBox = new NJComboBox<>();
    private final JCheckBox clearOrderCheckbox = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JRadioButton cashRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Cash"));
    private final JRadioButton marginRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Margin"));
    private final JButton dateButton = new JButton(doneAwayBundle.getString("DoneAway_Date"));
    private final JRadioButton centsRadio = new JRadioButton(doneAwayBundle.getString("OptionsDoneAway_Cents"));
    private final JRadioButton flatRateRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_FlatRate"));
    private final JRadioButton basisPointsRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_BasisPoints"));
    private final NumberField centsText = new NumberField(centsTextFormat);
    private final JTextField totalCommText = new JTextField("0");
    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();
    /**
     * The other-fee field shares the static priceFormat with every instance.
     */
    private final NumberField otherFeeText = new NumberField(priceFormat);
    private final NJComboBox<String> positionComboBox = new NJComboBox<>();

    private final JRadioButton underlierRB = new JRadioButton(doneAwayBundle.getString("AODA_Underlyer"));

    private final JTextField underlierTextField = new JTextField();

    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<>(expMonthModel);
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox<>();
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();

    private final JRadioButton symbolRB = new JRadioButton(doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();
    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<>(BlotterCodes.getCodes().toArray(new String[0]));

    private NJComboBox subAccountComboBox = null;
    private JTextField memoTextField = null;
    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;
    private final JButton okButton = new JButton(generalBundle.getString("OK_Str"));
    private final JButton cancelButton = new JButton(generalBundle.getString("Cancel_Str"));
    private final SubscriptionFailedListener subscriptionFailedListener;
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;

    private JPanel mainPanel = null;

    /**
     * Closing from the window frame goes through close(), the same path the dialog uses elsewhere.
     */
    private class OptionsDoneAwayWindowAdapter extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            close();
        }
    }

    public void init()
    {
        // localPriceFormat is static and shared by every instance, so each init() resets its
        // fraction digits to match priceFormat's for all dialogs.
        localPriceFormat.setMinimumFractionDigits(priceFormat.getMinimumFractionDigits());
        localPriceFormat.setMaximumFractionDigits(priceFormat.getMaximumFractionDigits());
        // The option type and exercise type sets get their defaults before the panel is built.
        optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
        exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
        // The panel must be built before the focus policy below, because the sub-account, memo and
        // custom text fields start as null and the policy list would hold nulls otherwise.
        mainPanel = getOptionsDoneAwayPanel();
        initFocusTraversalPolicy(mainPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        // pack() fixes the dialog size, which centerOnParent needs, so it must run before the
        // centering call.
        pack();
        // The listener is registered on the master user's portfolio, which outlives this dialog.
        UserData.getMasterUser().getPortfolio().addSubscriptionFailedListener(subscriptionFailedListener);
        addWindowListener(new OptionsDoneAwayWindowAdapter());
        addComponentNames();
        ViewUtil.centerOnParent(getParent(), this);
        // tell plugins the initial account and side
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
    }

    private void initDestColorRenderer()
    {
        DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
        defaultDestRenderer.setDestinationColors(defaultDestinationColors);
        defaultDestRenderer.setComboBox(destinationComboBox);
        destinationComboBox.setRenderer(defaultDestRenderer);
    }

    /**
     * The list order is the Tab order, from the underlier and symbol fields down through the
     * commission fields to the custom texts. Inserting a new field means placing it here too.
     */
    private void initFocusTraversalPolicy(JPanel policyPanel)
    {
        ArrayList<Component> list = new ArrayList<>();
        list.add(underlierRB);
        list.add(underlierTextField);
        list.add(expMonthCB);
        list.add(strikePriceCB);
        list.add(callPutButton.getButton());
        list.add(exchangeComboBox);
        list.add(symbolRB);
        list.add(symbolField);
        list.add(sideComboBox);
        list.add(incOrderSize);
        list.add(incFillSize);
        list.add(positionComboBox);
        list.add(destinationComboBox);
        list.add(incPrice);
        list.add(accountComboBox);
        list.add(currencyComboBox);
        list.add(refIDCB);
        list.add(blotterCodeComboBox);
        list.add(dateButton);
        list.add(clearOrderCheckbox);
        list.add(cashRadio);
        list.add(marginRadio);
        list.add(flatRateRadio);
        list.add(centsRadio);
        list.add(centsText);
        list.add(basisPointsRadio);
        list.add(totalCommText);
        list.add(otherFeeText);
        list.add(subAccountComboBox);
        list.add(customText1TextField);
        list.add(memoTextField);
        list.add(customText2TextField);
        list.add(customText3TextField);
        CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy(list);
        policyPanel.setFocusTraversalPolicy(policy);
        // Being a policy provider lets this panel's policy apply without the panel becoming its
        // own focus cycle root.
        policyPanel.setFocusTraversalPolicyProvider(true);
    }

    /**
     * Each component gets a fixed name so it can be looked up by name, and renaming one breaks any
     * lookup that uses it.
     */
    private void addComponentNames()
    {
        sideComboBox.setName("field.combobox.side");
        incOrderSize.setName("field.order.size");
        incFillSize.setName("field.fill.size");
        incPrice.setName("field.price");
        destinationComboBox.setName("field.combobox.destination");
        clearOrderCheckbox.setName("field.clear.order");
        accountComboBox.setName("field.accounts");
        cashRadio.setName("button.cash");
        marginRadio.setName("button.margin");
        dateButton.setName("button.date");
        centsRadio.setName("button.cents");
        flatRateRadio.setName("button.flat.rate");
        basisPointsRadio.setName("button.basis.points");
        centsText.setName("field.cents");
        totalCommText.setName("field.total.comm");
        otherFeeText.setName("field.other.fee");
        positionComboBox.setName("feld.combobox.position");
        underlierRB.setName("button.underlier");
        underlierTextField.setName("field.underlier");
        expMonthCB.setName("field.combobox.exp.month");
        strikePriceCB.setName("field.combobox.strike.price");
        callPutButton.setName("button.putcall");
        symbolRB.setName("button.symbol");
        symbolField.setName("field.symbol");
        currencyComboBox.setName("field.combobox.currency");
        blotterCodeComboBox.setName("field.combobox.blotter");
        exchangeComboBox.setName("field.combobox.exchange");
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
    }

    /**
     * Call this only once per dialog, since every call adds another listener to the shared OK and
     * Cancel buttons.
     */
    private JPanel getButtonPanel()
    {
        okButton.setOpaque(false);
        cancelButton.setOpaque(false);

        // The growing first column pushes both buttons to the right, and the 3px and 2px rows pad
        // them above and below. The buttons sit in row 2.
        FormLayout layout = new FormLayout("10dlu:grow, default, 5dlu, default, 20dlu", "3px, default, 2px");
        // Grouping columns 2 and 4 gives OK and Cancel the same width.
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(layout);

        buttonPanel.add(okButton, "2,2");
        buttonPanel.add(cancelButton, "4,2");

        okButton.addActionListener(ev -> okButtonActionPerformed());

        cancelButton.addActionListener(ev -> cancelButtonActionPerformed());

        return buttonPanel;
    }

}
