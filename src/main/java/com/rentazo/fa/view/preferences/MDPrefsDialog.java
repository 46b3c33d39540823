/*
 * Builds the Market Data Preferences dialog: a left-side tabbed pane of seven preference panels,
 * each wrapped in a scroll pane, plus Save and Cancel buttons. Construction creates the panels,
 * calls load on each, then packs the window, caps its size and packs again once the layout has
 * settled. Save calls each panel's save in tab order and closes only if every call returns true.
 * Cancel runs the listed panels' cancel methods and closes. Closing through the window frame just
 * hides and disposes the dialog.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NTabbedPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MDPrefsDialog extends NDialog
{
    private static final String TITLE = "Market Data Preferences";
    private static final String GENERAL_TAB = "General";
    private static final String FIELD_COLORING_TAB = "Field Colors";
    private static final String SYMBOL_CONFLICT_TAB = "Symbol Conflicts";
    private static final String OPTION_CONFLICT_TAB = "Option Chain Conflicts";
    private static final String OPTION_TYPES_TAB = "Option Types";
    private static final String COLOR_PACKS_TAB = "Color Packs";
    private static final String SPREAD_MATRIX_FILTER_TAB = "Spread Matrix Filters";

    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    private NTabbedPane tabbedPanel = new NTabbedPane(false);

    private MDPrefsPanelGeneral generalPanel = null;
    private MDPrefsPanelFieldColoring fieldColoringPanel = null;
    private MDPrefsPanelSymbolConflicts symbolConflictPanel = null;
    private MDPrefsPanelOptionConflicts optionConflictPanel = null;
    private MDPrefsPanelOptionTypes optionTypesPanel = null;
    private MDColorPacks colorPacks = null;
    private MDPrefsPanelSpreadMatrixFilters spreadMatrixFiltersPanel = null;


    public MDPrefsDialog(Container parent)
    {
        // Uses NDialog's default modality.
        this(parent, NDialog.DEFAULT_MODALITY_TYPE);
    }

    public MDPrefsDialog(Container parent, Dialog.ModalityType modalityType)
    {
        super(parent, TITLE, modalityType);
        initComponents();
        load();

        setResizable(true);
        pack();
        // Caps the packed size so a large panel cannot make the window wider or taller than 1000
        // pixels.
        checkWindowSize();

        // Without a parent the dialog keeps its default location.
        if (parent != null)
            setDefaultLocation(parent);

        // Pack again later so the size is recalculated once the layout has settled
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                pack();
                checkWindowSize();
            }
        });
    }

    /**
     * Clamps width and height independently: a packed size of 1200x800 becomes 1000x800, and
     * smaller sizes are set back unchanged.
     */
    private void checkWindowSize()
    {
        Dimension dim = getSize();
        if (dim.width > 1000) {dim.width = 1000;}
        if (dim.height > 1000) {dim.height = 1000;}
        setSize(dim);
    }

    /**
     * Scans every tab by title and selects the one equal to OPTION_TYPES_TAB; if no title matches,
     * the current selection stays.
     */
    public void selectOptionTypesTab()
    {
        for (int i = 0; i < tabbedPanel.getTabCount(); i ++)
        {
            String tabTitle = tabbedPanel.getTitleAt(i);
            if (OPTION_TYPES_TAB.equals(tabTitle))
                tabbedPanel.setSelectedIndex(i);
        }
    }

    /**
     * Every panel must be created here before the constructor calls load, which dereferences each
     * panel field.
     */
    public void initComponents()
    {
        generalPanel = new MDPrefsPanelGeneral();
        fieldColoringPanel = new MDPrefsPanelFieldColoring();
        symbolConflictPanel = new MDPrefsPanelSymbolConflicts();
        optionConflictPanel = new MDPrefsPanelOptionConflicts();
        optionTypesPanel = new MDPrefsPanelOptionTypes();
        colorPacks = new MDColorPacks();
        spreadMatrixFiltersPanel = new MDPrefsPanelSpreadMatrixFilters();

        tabbedPanel = new NTabbedPane(false);
        tabbedPanel.setTabPlacement(NTabbedPanel.LEFT);
        
        // Tabs are added in the same order in which load and saveAndClose visit the panels, and
        // selectOptionTypesTab finds them by these titles.
        tabbedPanel.addTab(GENERAL_TAB, new JScrollPane(generalPanel));
        tabbedPanel.addTab(FIELD_COLORING_TAB, new JScrollPane(fieldColoringPanel));
        tabbedPanel.addTab(SYMBOL_CONFLICT_TAB, new JScrollPane(symbolConflictPanel));
        tabbedPanel.addTab(OPTION_CONFLICT_TAB, new JScrollPane(optionConflictPanel));
        tabbedPanel.addTab(OPTION_TYPES_TAB, new JScrollPane(optionTypesPanel));
        tabbedPanel.addTab(COLOR_PACKS_TAB, new JScrollPane(colorPacks));
        tabbedPanel.addTab(SPREAD_MATRIX_FILTER_TAB, new JScrollPane(spreadMatrixFiltersPanel));


        tabbedPanel.setSelectedIndex(0);

        final JPanel buttonPanel = initButtons();

        installKeyboardActions(okButton, cancelButton);

        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        mainPanel.add(tabbedPanel, "2,2");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Closing from the window frame skips both save and cancel and only hides and disposes the
        // dialog.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
    }

    protected JPanel initButtons()
    {
        okButton.setText(OrderEntryStrings.resourceHandler.getString("label.button.save"));
        cancelButton.setText(OrderEntryStrings.CANCEL_STRING);

        List<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanelNew(buttonList,true,2);

        // Component names give the buttons fixed identifiers that do not depend on their
        // resource-loaded text.
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveAndClose();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelAndClose();
            }
        });

        return buttonPanel;
    }

    /**
     * Each panel reads its stored values into its controls; MDColorPacks already loaded once in
     * its own constructor, so its settings are read a second time here.
     */
    private void load()
    {
        generalPanel.load();
        fieldColoringPanel.load();
        symbolConflictPanel.load();
        optionConflictPanel.load();
        optionTypesPanel.load();
        colorPacks.load();
        spreadMatrixFiltersPanel.load();
    }

    private void saveAndClose()
    {
        // The && chain short-circuits: if one panel returns false, the panels after it are not
        // saved, those before it have already saved, and the dialog stays open.
        boolean canClose = generalPanel.save()
                           && fieldColoringPanel.save()
                           && symbolConflictPanel.save()
                           && optionConflictPanel.save()
                           && optionTypesPanel.save()
                           && colorPacks.save()
                           && spreadMatrixFiltersPanel.save();
        if (canClose)
            close();
    }

    /**
     * Calls cancel on the panels listed, then closes without condition, since cancel returns
     * nothing that could keep the dialog open.
     */
    private void cancelAndClose()
    {
        generalPanel.cancel();
        fieldColoringPanel.cancel();
        symbolConflictPanel.cancel();
        optionConflictPanel.cancel();
        optionTypesPanel.cancel();
        colorPacks.cancel();
        close();
    }

    /**
     * Hides before disposing; dispose releases the window's native resources.
     */
    private void close()
    {
        setVisible(false);
        dispose();
    }
    
}
