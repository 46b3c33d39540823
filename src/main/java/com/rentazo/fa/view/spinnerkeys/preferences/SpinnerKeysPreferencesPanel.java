/*
 * A Swing panel for editing spinner key settings: an enable checkbox plus, for each of the buy and
 * sell sides, three price increment editors and one size increment editor. The constructor copies
 * each editor's increment type and value from a SpinnerKeysViewOptions. It gives each editor a
 * listener that reformats its text when an edit finishes, ties all eight editors' enabled state to
 * the checkbox, and then builds the layout. toSpinnerKeysViewOptions reads the controls back into
 * a new options object, and cleanup detaches the edit listeners added in the constructor. main
 * shows the panel in a frame, built from a SpinnerKeysViewOptions made with its no-argument
 * constructor.
 */
package com.rentazo.fa.view.spinnerkeys.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueEditFinishedListener;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueEditor;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysViewOptions;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A panel for editing preferences for the spinner key interface used while trading orders.
 * 
 */
@SuppressWarnings( { "Duplicates" })
public class SpinnerKeysPreferencesPanel extends JPanel
{
    // version
    private static final long serialVersionUID = 6210623842653827444L;

    // resources
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class,
                                                                                            IdeaLinkResourceLocationIdentifier
                                                                                                    .getResourceLocationIdentifier());

    // Resolved once, when the class loads. The other label strings are looked up each time a side
    // panel is built.
    private static final String ENABLE_SPINNER_KEYS_STRING = stringBundle.getString("skprefs.enable");

    // checkbox for enabling the spinner interface
    private final JCheckBox enableSpinnerKeys;

    // spinner controls for the buy side
    private final SpinnerKeyValueEditor<Double> buyPriceIncrementOne;
    // The price editors hold Double values and the size editors hold Integer values, so each kind
    // needs a listener of the matching generic type.
    private final SpinnerKeyValueEditor<Double> buyPriceIncrementTwo;
    private final SpinnerKeyValueEditor<Double> buyPriceIncrementThree;
    private final SpinnerKeyValueEditor<Integer> buySizeIncrement;

    // spinner controls for the sell side
    private final SpinnerKeyValueEditor<Double> sellPriceIncrementOne;
    private final SpinnerKeyValueEditor<Double> sellPriceIncrementTwo;
    private final SpinnerKeyValueEditor<Double> sellPriceIncrementThree;
    private final SpinnerKeyValueEditor<Integer> sellSizeIncrement;

    // listens for when an edit is finished in a spinner control with a double value type
    private final transient SpinnerKeyValueEditFinishedListener<Double> doubleFinishedListener = new SpinnerKeyValueEditFinishedListener<Double>()
    {
        // Rewrites the editor's text from its own increment type and current value through
        // formatForEditing, so the text shown after an edit is rebuilt from the stored value
        // rather than left as typed.
        @Override
        public void editFinished(final SpinnerKeyValueEditor<Double> editor)
        {
            // use our formatter to set the cleaned up text in the editor
            editor.setText(SpinnerKeyValueFormatter.formatForEditing(editor.getIncrementType(), editor.getValue()));
        }
    };

    // listens for when an edit is finished in a spinner control with an integer value type
    private final transient SpinnerKeyValueEditFinishedListener<Integer> integerFinishedListener = new SpinnerKeyValueEditFinishedListener<Integer>()
    {
        // Same body as the Double listener. It has to be a separate instance because
        // addEditFinishedListener for an Integer editor takes a listener typed to Integer.
        @Override
        public void editFinished(final SpinnerKeyValueEditor<Integer> editor)
        {
            // use our formatter to set the cleaned up text in the editor
            editor.setText(SpinnerKeyValueFormatter.formatForEditing(editor.getIncrementType(), editor.getValue()));
        }
    };

    /**
     * Constructor.
     * 
     * @param options the options to use to initialize controls
     */
    public SpinnerKeysPreferencesPanel(final SpinnerKeysViewOptions options)
    {
        super();

        // checkbox for allowing spinner keys
        enableSpinnerKeys = new JCheckBox(ENABLE_SPINNER_KEYS_STRING);
        // The checkbox is set before the editors are created so that each editor can copy its
        // initial enabled state from it. The item listener is added only further down, so this
        // call reaches no listener.
        enableSpinnerKeys.setSelected(options.getEnabled());
        // set up the spinner controls based on the options passed in to the constructor
        buyPriceIncrementOne = SpinnerKeyValueEditor.create(options.getBuyFirstPriceIncrementType(),
                                                            options.getBuyFirstPriceIncrementValue(),
                                                            7);
        // Copies the checkbox state now, because the item listener added below reacts only to
        // later changes of the checkbox.
        buyPriceIncrementOne.setEnabled(enableSpinnerKeys.isSelected());
        // One listener instance is shared by all four Double editors, so cleanup can remove it by
        // the same reference.
        buyPriceIncrementOne.addEditFinishedListener(doubleFinishedListener);

        buyPriceIncrementTwo = SpinnerKeyValueEditor.create(options.getBuySecondPriceIncrementType(),
                                                            options.getBuySecondPriceIncrementValue(),
                                                            7);
        buyPriceIncrementTwo.setEnabled(enableSpinnerKeys.isSelected());
        buyPriceIncrementTwo.addEditFinishedListener(doubleFinishedListener);

        buyPriceIncrementThree = SpinnerKeyValueEditor.create(options.getBuyThirdPriceIncrementType(),
                                                              options.getBuyThirdPriceIncrementValue(),
                                                              7);
        buyPriceIncrementThree.setEnabled(enableSpinnerKeys.isSelected());
        buyPriceIncrementThree.addEditFinishedListener(doubleFinishedListener);

        buySizeIncrement = SpinnerKeyValueEditor.create(options.getBuySizeIncrementType(),
                                                        options.getBuySizeIncrementValue(),
                                                        7);
        buySizeIncrement.setEnabled(enableSpinnerKeys.isSelected());
        // Both size editors are Integer typed and take the integer listener rather than the Double
        // one.
        buySizeIncrement.addEditFinishedListener(integerFinishedListener);

        sellPriceIncrementOne = SpinnerKeyValueEditor.create(options.getSellFirstPriceIncrementType(),
                                                             options.getSellFirstPriceIncrementValue(),
                                                             7);
        sellPriceIncrementOne.setEnabled(enableSpinnerKeys.isSelected());
        sellPriceIncrementOne.addEditFinishedListener(doubleFinishedListener);

        sellPriceIncrementTwo = SpinnerKeyValueEditor.create(options.getSellSecondPriceIncrementType(),
                                                             options.getSellSecondPriceIncrementValue(),
                                                             7);
        sellPriceIncrementTwo.setEnabled(enableSpinnerKeys.isSelected());
        sellPriceIncrementTwo.addEditFinishedListener(doubleFinishedListener);

        sellPriceIncrementThree = SpinnerKeyValueEditor.create(options.getSellThirdPriceIncrementType(),
                                                               options.getSellThirdPriceIncrementValue(),
                                                               7);
        sellPriceIncrementThree.setEnabled(enableSpinnerKeys.isSelected());
        sellPriceIncrementThree.addEditFinishedListener(doubleFinishedListener);

        sellSizeIncrement = SpinnerKeyValueEditor.create(options.getSellSizeIncrementType(),
                                                         options.getSellSizeIncrementValue(),
                                                         7);
        sellSizeIncrement.setEnabled(enableSpinnerKeys.isSelected());
        sellSizeIncrement.addEditFinishedListener(integerFinishedListener);

        // listen for the state of the checkbox changing
        enableSpinnerKeys.addItemListener(new ItemListener()
        {
            // Runs on every checkbox toggle, whether it comes from a click or from setSelected.
            public void itemStateChanged(final ItemEvent event)
            {
                // Compares by reference, so only events raised by this panel's own checkbox change
                // the editors.
                if (event.getSource() == enableSpinnerKeys)
                {
                    // enable the spinner view if the checkbox is selected
                    final boolean doEnable = event.getStateChange() == ItemEvent.SELECTED;

                    buyPriceIncrementOne.setEnabled(doEnable);
                    buyPriceIncrementTwo.setEnabled(doEnable);
                    buyPriceIncrementThree.setEnabled(doEnable);
                    buySizeIncrement.setEnabled(doEnable);

                    sellPriceIncrementOne.setEnabled(doEnable);
                    sellPriceIncrementTwo.setEnabled(doEnable);
                    sellPriceIncrementThree.setEnabled(doEnable);
                    sellSizeIncrement.setEnabled(doEnable);
                }
            }
        });

        // Must run last, because buildPanels adds the editor fields and the checkbox, and those
        // are only assigned above.
        buildPanels();
    }

    /**
     * Assembles the layout for the panel's controls.
     */
    private void buildPanels()
    {
        // The growing columns at each edge split any spare width, which keeps the two side panels
        // centered with 10dlu between them. The rows are a 20dlu top gap, the checkbox row, a 3dlu
        // gap and the row holding the side panels.
        final JPanel mainPanel = new JPanel(new FormLayout("1dlu:grow, pref, 10dlu, pref, 1dlu:grow",
                                                           "20dlu, pref, 3dlu, pref"));
        final CellConstraints constraints = new CellConstraints();
        // Spans three columns, from 2 to 4, so the checkbox is centered over both side panels,
        // including the gap between them.
        mainPanel.add(enableSpinnerKeys, constraints.xywh(2,
                                                          2,
                                                          3,
                                                          1,
                                                          CellConstraints.CENTER,
                                                          CellConstraints.CENTER));
        // The buy side goes in column 2 and the sell side in column 4, both in row 4 below the
        // checkbox.
        mainPanel.add(buildBuySidePanel(), constraints.xy(2, 4));
        mainPanel.add(buildSellSidePanel(), constraints.xy(4, 4));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Assembles the layout for the buy side panel.
     * 
     * @return a panel with all the spinner controls for the buy side
     */
    private JPanel buildBuySidePanel()
    {
        // Labels sit in column 2 and editors in column 4. The four pref rows, 2, 4, 6 and 8, are
        // separated and surrounded by 3dlu padding rows.
        final JPanel buySidePanel = new JPanel(new FormLayout("3dlu, pref, 3dlu, pref, 3dlu",
                                                              "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
        final CellConstraints constraints = new CellConstraints();

        // Uses the same label keys as the sell side, so both panels show identical row labels and
        // only their titles differ.
        buySidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.one")), constraints.xy(2, 2));
        buySidePanel.add(buyPriceIncrementOne, constraints.xy(4, 2));
        buySidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.two")), constraints.xy(2, 4));
        buySidePanel.add(buyPriceIncrementTwo, constraints.xy(4, 4));
        buySidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.three")), constraints.xy(2, 6));
        buySidePanel.add(buyPriceIncrementThree, constraints.xy(4, 6));
        buySidePanel.add(new JLabel(stringBundle.getString("skprefs.size.increment")), constraints.xy(2, 8));
        buySidePanel.add(buySizeIncrement, constraints.xy(4, 8));

        // The titled border from ViewDefaults is what tells the buy panel apart from the sell
        // panel on screen.
        buySidePanel.setBorder(ViewDefaults.getTitleBorder(stringBundle.getString("skprefs.title.buys")));

        return buySidePanel;
    }

    /**
     * Assembles the layout for the sell side panel.
     * 
     * @return a panel with all the spinner controls for the sell side
     */
    private JPanel buildSellSidePanel()
    {
        // Uses the same grid as the buy side, so the two panels line up row for row when placed
        // side by side.
        final JPanel sellSidePanel = new JPanel(new FormLayout("3dlu, pref, 3dlu, pref, 3dlu",
                                                               "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
        final CellConstraints constraints = new CellConstraints();

        sellSidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.one")), constraints.xy(2, 2));
        sellSidePanel.add(sellPriceIncrementOne, constraints.xy(4, 2));
        sellSidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.two")), constraints.xy(2, 4));
        sellSidePanel.add(sellPriceIncrementTwo, constraints.xy(4, 4));
        sellSidePanel.add(new JLabel(stringBundle.getString("skprefs.price.increment.three")), constraints.xy(2, 6));
        sellSidePanel.add(sellPriceIncrementThree, constraints.xy(4, 6));
        sellSidePanel.add(new JLabel(stringBundle.getString("skprefs.size.increment")), constraints.xy(2, 8));
        sellSidePanel.add(sellSizeIncrement, constraints.xy(4, 8));

        // The title key is the only string here that differs from the buy side.
        sellSidePanel.setBorder(ViewDefaults.getTitleBorder(stringBundle.getString("skprefs.title.sells")));

        return sellSidePanel;
    }

    /**
     * @return whether the spinner interface is currently enabled
     */
    public boolean isSpinnerViewEnabled()
    {
        // Reports the checkbox as it is now, not the enabled value from the options passed to the
        // constructor.
        return enableSpinnerKeys.isSelected();
    }

    /**
     * Creates an options object based on the current state of the controls.
     * 
     * @return buy and sell increment types and values
     */
    public SpinnerKeysViewOptions toSpinnerKeysViewOptions()
    {
        // Builds a fresh object on every call and sets every field from the controls, so nothing
        // carries over from the options given to the constructor.
        SpinnerKeysViewOptions options = new SpinnerKeysViewOptions();
        // The enabled flag is stored alongside the increments. The editors' own enabled state is
        // not read; their types and values are copied whether or not they are enabled.
        options.setEnabled(enableSpinnerKeys.isSelected());
        options.setBuyFirstPriceIncrementType(buyPriceIncrementOne.getIncrementType());
        // Each value comes from the editor's getValue, which is also the value that the
        // edit-finished listener formats back into the editor's text.
        options.setBuyFirstPriceIncrementValue(buyPriceIncrementOne.getValue());
        options.setBuySecondPriceIncrementType(buyPriceIncrementTwo.getIncrementType());
        options.setBuySecondPriceIncrementValue(buyPriceIncrementTwo.getValue());
        options.setBuyThirdPriceIncrementType(buyPriceIncrementThree.getIncrementType());
        options.setBuyThirdPriceIncrementValue(buyPriceIncrementThree.getValue());
        options.setBuySizeIncrementType(buySizeIncrement.getIncrementType());
        options.setBuySizeIncrementValue(buySizeIncrement.getValue());

        // The sell fields are filled the same way, from the four sell-side editors in the same
        // order.
        options.setSellFirstPriceIncrementType(sellPriceIncrementOne.getIncrementType());
        options.setSellFirstPriceIncrementValue(sellPriceIncrementOne.getValue());
        options.setSellSecondPriceIncrementType(sellPriceIncrementTwo.getIncrementType());
        options.setSellSecondPriceIncrementValue(sellPriceIncrementTwo.getValue());
        options.setSellThirdPriceIncrementType(sellPriceIncrementThree.getIncrementType());
        options.setSellThirdPriceIncrementValue(sellPriceIncrementThree.getValue());
        options.setSellSizeIncrementType(sellSizeIncrement.getIncrementType());
        options.setSellSizeIncrementValue(sellSizeIncrement.getValue());
        return options;
    }

    /**
     * Removes listeners.
     */
    public void cleanup()
    {
        // Passes the same listener instances that the constructor registered, so each remove call
        // matches its earlier add call by reference.
        buyPriceIncrementOne.removeEditFinishedListener(doubleFinishedListener);
        buyPriceIncrementTwo.removeEditFinishedListener(doubleFinishedListener);
        buyPriceIncrementThree.removeEditFinishedListener(doubleFinishedListener);
        // The size editors were given the integer listener, so that is the one removed from them
        // here.
        buySizeIncrement.removeEditFinishedListener(integerFinishedListener);

        sellPriceIncrementOne.removeEditFinishedListener(doubleFinishedListener);
        sellPriceIncrementTwo.removeEditFinishedListener(doubleFinishedListener);
        sellPriceIncrementThree.removeEditFinishedListener(doubleFinishedListener);
        sellSizeIncrement.removeEditFinishedListener(integerFinishedListener);
    }

    /**
     * Main entry point.
     * 
     * @param args command line parameters (not used)
     */
    public static void main(final String[] args)
    {
        // schedule a job for the event dispatch thread: creating and showing this application's GUI
        SwingUtilities.invokeLater(new Runnable()
        {
            // Runs on the event dispatch thread because invokeLater scheduled it, so the Swing
            // components are created on that thread.
            public void run()
            {
                // Turns off the bold fonts of the Metal look and feel. It is set before any
                // component is made, so the new components use it.
                UIManager.put("swing.boldMetal", Boolean.FALSE);

                //Create and set up the window.
                createAndShowGUI();
            }
        });
    }

    /**
     * Displays the panel in a test frame.
     */
    private static void createAndShowGUI()
    {
        // A plain test frame. The panel is its only content.
        JFrame frame = new JFrame();
        // Closing the frame ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        // Constructed with a new no-argument options object, so the controls show whatever values
        // that object holds.
        frame.getContentPane().add(new SpinnerKeysPreferencesPanel(new SpinnerKeysViewOptions()), BorderLayout.CENTER);
        // Sizes the frame to the preferred sizes that the form layouts compute from the pref
        // columns and rows.
        frame.pack();
        frame.setVisible(true);
    }
}
