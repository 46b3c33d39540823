/*
 * Asks the user to pick an MLS broker destination and turns the choice into an MLSTemplateGroup.
 * The constructor builds one of three main panels from the provider list, adds an OK/Cancel bar
 * and shows itself; callers then read okButtonClicked and getSelectedTemplateGroup. Every
 * selection path in actionPerformed ends in dispose, and the isDisposed flag turns later events
 * into no-ops. The usingComboBox and usingButtons flags, set while the panel is built, tell
 * actionPerformed which control holds the answer.
 */
package com.rentazo.fa.view.oe.mls;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class MLSSelectTemplateDialog extends NDialog implements ActionListener
{
    private static final String TITLE = "New MLS Symbol";
    private static final String PROMPT = "Select the MLS Broker Destination";

    private NJComboBox<MLSDestProvider> destsComboBox = new NJComboBox<>();
    /**
     * Used only when both JPM destinations are present and no other; both start unselected and
     * initMainPanel selects futures.
     */
    private JRadioButton futuresRadio = new JRadioButton("JPM-MLS", false);
    private JRadioButton optionsRadio = new JRadioButton("JPM-MLS-OPT", false);

    private NLabel futuresInfo = new NLabel("Supports strategies with all Futures or Bond Legs");
    private NLabel optionsInfo1 = new NLabel("Supports strategies with one or more Option Legs");
    private NLabel optionsInfo2 = new NLabel("(can have other leg types)");

    private JButton okButton;
    /**
     * Set by actionPerformed: true for an accepted choice, false for Cancel or when no provider
     * could be read.
     */
    private boolean okButtonClicked = false;

    private MLSTemplateGroup selectedTemplateGroup = null;
    /**
     * Set by initMainPanel to record the layout built; at most one of the two becomes true, and
     * neither is set for the radio layout.
     */
    private boolean usingComboBox = false;
    private boolean usingButtons = false;

    // the list of MLS destination providers, set via constructor
    private List<MLSDestProvider> destProviders;

    // flag used to prevent multiple response to single event
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    // ---------------------------------------------------------------------------------

    public MLSSelectTemplateDialog(Container parent, List<MLSDestProvider> destProviders)
    {
        super(parent, TITLE, true);
        this.destProviders = destProviders;

        JPanel mainPanel = initMainPanel();
        
        JPanel buttonBar = initButtonPanel();
        // Provider buttons accept the choice on click, so OK is hidden in that layout and only
        // Cancel remains. This check must follow both init calls, since it needs usingButtons from
        // the first and okButton from the second.
        if( usingButtons )
            okButton.setVisible(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);

        // Done after all children are added and before pack, so the sizes pack computes reflect
        // the theme font.
        View.changeFontStatic(getContentPane(), LAFSettings.getThemeFont());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        pack();

        // position the dialog relative to parent
        setDefaultLocation(parent);
        setVisible(true);
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void dispose()
    {
        // Only the first call gets through, so the several selection paths and closing the window
        // run super.dispose once; the set flag also makes actionPerformed ignore later events.
        if( isDisposed.compareAndSet(false,true) )                      // set isDisposed flag
            super.dispose();
    }
    
    private JPanel initMainPanel()
    {
        boolean hasJPMOptions = false;
        boolean hasJPMFutures = false;
        boolean hasOtherDests = false;
        // Names are compared ignoring case, and duplicates just set the same flag again. Example:
        // [JPM-MLS, jpm-mls-opt] sets futures and options with no others and selects the radio
        // layout; adding a third name sets hasOtherDests.
        for( MLSDestProvider provider : destProviders )
        {
            if( "JPM-MLS".equalsIgnoreCase(provider.getDestName()) )
                hasJPMFutures = true;
            else if( "JPM-MLS-OPT".equalsIgnoreCase(provider.getDestName()) )
                hasJPMOptions = true;
            else
                hasOtherDests = true;
        }

        selectedTemplateGroup = null;
        
        JPanel mainPanel;
        // Futures starts selected, so OK always has a radio choice to report in this layout.
        if( hasJPMFutures && hasJPMOptions && !hasOtherDests )
        {
            optionsRadio.setSelected(false);
            futuresRadio.setSelected(true);

            ButtonGroup otherFeesRadioGroup = new ButtonGroup();
            otherFeesRadioGroup.add(futuresRadio);
            otherFeesRadioGroup.add(optionsRadio);
            initRadioOrCheckBox(futuresRadio);
            initRadioOrCheckBox(optionsRadio);

            NLabel header = new NLabel(PROMPT + "             ");                  // trailing spaces create margin between label/radio
            header.setFontBold();
            header.setFontSizeAdjustPct(1.2);

            CellConstraints cell = new CellConstraints();
            // Columns are margin, radio, gap, growing description, margin; futures sits on row 2,
            // options on row 4, and its second info line on row 6.
            JPanel panel = new JPanel(new FormLayout("5dlu, left:default, 15dlu, fill:default:grow, 5dlu", "5dlu, default, 4dlu, default, 1dlu, default, 2dlu, default, 5dlu"));
            panel.add(futuresRadio, cell.xy(2, 2));
            panel.add(futuresInfo, cell.xy(4,2));
            panel.add(optionsRadio, cell.xy(2, 4));
            panel.add(optionsInfo1, cell.xy(4,4));
            panel.add(optionsInfo2, cell.xy(4,6));
            panel.setBorder(ViewDefaults.getTitleBorder());

            mainPanel = new JPanel(new FormLayout("10dlu, fill:default:grow, 10dlu", "10dlu, default, 10dlu, default, 10dlu"));
            mainPanel.add(header, cell.xy(2, 2));
            mainPanel.add(panel, cell.xy(2,4));

            futuresRadio.setName("radio.futures");
            optionsRadio.setName("radio.options");
        }
        else if( destProviders.size() <= 5)                                                 // if five or less providers, display buttons
        {
            // An empty provider list also lands here and shows no buttons, which leaves only
            // Cancel.
            usingButtons = true;
            
            List<ProviderButton> buttons = new ArrayList<>();           // build a JButton for each provider
            for( MLSDestProvider provider : destProviders )
                buttons.add(new ProviderButton(provider));
            
            NLabel header = new NLabel(" " + PROMPT);
            header.setFontBold();
            header.setFontSizeAdjustPct(1.2);

            CellConstraints cell = new CellConstraints();
            // Starts with one 20dlu padding row; each button appends a row and goes at the new row
            // count. With three buttons they land on rows 2, 3 and 4, and the closing 20dlu row
            // becomes row 5.
            FormLayout buttonLayout = new FormLayout("10dlu:grow, fill:[150px,pref], 10dlu:grow", "20dlu");
            JPanel panel = new JPanel(buttonLayout);

            for( ProviderButton button : buttons )
            {
                button.addActionListener(this);
                
                buttonLayout.appendRow(RowSpec.decode("default"));
                int row = buttonLayout.getRowCount();
                panel.add(button, cell.xy(2,row));
            }
            buttonLayout.appendRow(RowSpec.decode("20dlu"));
            panel.setBorder(ViewDefaults.getTitleBorder());

            mainPanel = new JPanel(new FormLayout("10dlu, fill:[300px,default]:grow, 10dlu", "10dlu, default, 10dlu, default, 10dlu"));
            mainPanel.add(header, cell.xy(2,2));
            mainPanel.add(panel, cell.xy(2,4));
        }
        else                                                                                // more than five providers, use combo box
        {
            usingComboBox = true;
            
            // DefaultComboBoxModel preselects the first element of a non-empty vector, so OK reads
            // the first provider unless another is chosen.
            Vector v = new Vector(destProviders);
            destsComboBox.setModel(new DefaultComboBoxModel(v));

            NLabel header = new NLabel(" " + PROMPT);
            header.setFontBold();
            header.setFontSizeAdjustPct(1.2);

            CellConstraints cell = new CellConstraints();
            JPanel panel = new JPanel(new FormLayout("10dlu:grow, fill:[150px,default], 10dlu:grow", "20dlu, default, 20dlu"));
            panel.add(destsComboBox, cell.xy(2,2));
            panel.setBorder(ViewDefaults.getTitleBorder());

            mainPanel = new JPanel(new FormLayout("10dlu, fill:[300px,default]:grow, 10dlu", "10dlu, default, 10dlu, default, 10dlu"));
            mainPanel.add(header, cell.xy(2,2));
            mainPanel.add(panel, cell.xy(2,4));
            
            destsComboBox.setName("combobox.dests");
        }
        
        return mainPanel;
    }

    // ---------------------------------------------------------------------------------

    private JPanel initButtonPanel()
    {
        // Both buttons report to actionPerformed, which tells them apart by identity; any source
        // that is neither OK nor a ProviderButton is treated as Cancel.
        okButton = new JButton(OK_STRING);
        okButton.setOpaque(false);

        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setOpaque(false);

        List<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        // set up actions
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        installKeyboardActions(okButton, cancelButton);

        return createButtonPanelNew(buttonList, true);
    }
    
    // ---------------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Drops events that arrive after disposal, so a second click cannot overwrite the recorded
        // choice.
        if( isDisposed.get() )
            return;

        Object source = event.getSource();
        if( source == okButton )
        {
            okButtonClicked = true;

            // A null combo selection counts as a cancel, but the dialog still closes.
            if( usingComboBox )
            {
                MLSDestProvider provider = (MLSDestProvider)destsComboBox.getSelectedItem();
                if( provider != null )
                    selectedTemplateGroup = MLSTemplateGroup.determineTemplateGroup(provider.getDestName());
                else
                    okButtonClicked = false;
            }
            else
            {
                // Options selected gives the JPM options group; anything else gives the JPM
                // futures group.
                boolean optionsSelected = optionsRadio.isSelected();
                selectedTemplateGroup = optionsSelected ? MLSTemplateGroup.getJPMOptionsInstance() : MLSTemplateGroup.getJPMFuturesInstance();
            }

            dispose();
        }
        else if( source instanceof ProviderButton )
        {
            // A provider button both selects and accepts: the group comes from its destination
            // name and the dialog closes at once.
            okButtonClicked = true;
            ProviderButton button = (ProviderButton)source;
            MLSDestProvider provider = button.getProvider();
            if( provider != null )
                selectedTemplateGroup = MLSTemplateGroup.determineTemplateGroup(provider.getDestName());
            else
                okButtonClicked = false;
            dispose();
        }
        else
        {
            // Records no choice, so getSelectedTemplateGroup returns null.
            okButtonClicked = false;
            dispose();
        }
    }

    // ---------------------------------------------------------------------------------

    public boolean okButtonClicked()
    {
        return okButtonClicked;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Returns the instance of the template group that the user
     * selected for use in the MLS ticket.
     *
     * @return the selected template group; null if cancelled
     */
    public MLSTemplateGroup getSelectedTemplateGroup()
    {
        if( okButtonClicked )
            return selectedTemplateGroup;
        else
            return null;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Helper method used to set initial properties on an JRadioButton
     * or JCheckBox.
     *
     * @param radioOrCheckBox the radio button, check box, or other subclass of AbstractButton
     */
    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox)
    {
        // Zero margin and an empty border let the radio sit flush in its form column beside the
        // info labels.
        radioOrCheckBox.setMargin(new Insets(0,0,0,0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }

    // ---------------------------------------------------------------------------------

    /**
     * JButton that represent a choice in the destination selection
     */
    private class ProviderButton extends JButton
    {
        final MLSDestProvider provider;
        
        /**
         * The text is the destination name, and the provider is kept so a click maps straight back
         * to it.
         */
        ProviderButton(MLSDestProvider provider)
        {
            this.provider = provider;                                   // store provider, for reference later
            setText(provider.getDestName());
        }

        public MLSDestProvider getProvider()
        {
            return provider;
        }
    }
}
