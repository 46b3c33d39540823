/*
 * Offers a dialog for picking a single symbol list, and shows itself at the end of its
 * constructor. Its inner list class fills itself from NBasketSymbolList.getBasketSymbolLists. OK,
 * or a double-click, stores the selected list object and disposes the dialog, and Cancel only
 * disposes it. The isDisposed flag limits disposal to one time and makes later button or mouse
 * actions do nothing. Callers then read the chosen list's display name and subscription symbols,
 * which are available only after OK with a selection.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketSymbolList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class NBasketSelectSymbolListDialog
        extends NDialog
        implements ActionListener
{
    private static final String TITLE = "Open Basket";
    private static final String PROMPT = "Select QW Symbol List";

    private NBasketSymbolListJList symbolListJList = new NBasketSymbolListJList();
    private JButton okButton;
    private boolean okButtonClicked = false;

    /**
     * Set only on the OK path, so it stays null after Cancel or when OK is pressed with nothing
     * selected.
     */
    private NBasketSymbolList selectedSymbolList = null;

    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public NBasketSelectSymbolListDialog(NBasketFrame parentFrame)
    {
        super(parentFrame.getFrame(), TITLE, true);

        JPanel mainPanel = initMainPanel();
        JPanel buttonBar = initButtonPanel();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);

        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        pack();

        setDefaultLocation(parent);
        // The dialog is shown from inside the constructor, so every component and listener must be
        // set up before this call.
        setVisible(true);
    }

    @Override
    public void dispose()
    {
        // ensure the dispose method is executed only once. Setting it to true
        // and retrieving the previous value atomically, so that we return true
        // only once and false for all the other times.
        if (isDisposed.compareAndSet(false, true)) {
            super.dispose();
        }
    }

    private JPanel initMainPanel()
    {
        // Single selection matches the single symbol list that OK stores.
        symbolListJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        symbolListJList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The OK click is queued on the event thread rather than run inside the mouse
                // handler. The disposed check stops a late double-click from acting on a closed
                // dialog.
                if (!isDisposed.get() && e.getClickCount() == 2) {
                    SwingUtilities.invokeLater(() -> okButton.doClick());
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(symbolListJList);

        DividerTitle header = ViewDefaults.getTitleDivider(PROMPT, 0);

        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:[180dlu, default]:grow, 5dlu", "5dlu, default, fill:default:grow, 5dlu"));

        mainPanel.add(header, "2,2");
        mainPanel.add(scrollPane, "2,3");
        return mainPanel;
    }

    private JPanel initButtonPanel()
    {
        // okButton is assigned after the mouse listener is registered. The listener reads the
        // field only on a click, which comes after construction.
        okButton = new JButton(OK_STRING);
        okButton.setOpaque(false);

        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setOpaque(false);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        installKeyboardActions(okButton, cancelButton);

        return createButtonPanelNew(buttonList, true);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Only the first OK or Cancel is processed; once disposed, further events are dropped.
        if (!isDisposed.get()) {
            if (event.getSource() == okButton) {
                okButtonClicked = true;
                // getSelectedValue returns null when nothing is selected, which leaves
                // selectedSymbolList null.
                selectedSymbolList = (NBasketSymbolList)symbolListJList.getSelectedValue();
                dispose();
            }
            else {
                okButtonClicked = false;
                dispose();
            }
        }
    }

    /**
     * Returns null unless OK was pressed with a list selected, because selectedSymbolList is
     * written only on that path.
     */
    public String getSymbolListName()
    {
        return selectedSymbolList == null ? null : selectedSymbolList.getDisplayName();
    }

    /**
     * Returns null, not an empty list, when the dialog was cancelled or nothing was selected.
     */
    public List<String> getSubscribeSymbolStrings()
    {
        List<String> symbols = null;
        if (okButtonClicked && selectedSymbolList != null) {
            symbols = selectedSymbolList.getSubscribeSymbolStrings();
        }
        return symbols;
    }

    public boolean okButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Fills itself when constructed and sizes its visible height from the number of entries.
     */
    public class NBasketSymbolListJList
            extends JList
    {
        public NBasketSymbolListJList()
        {
            super();

            populateList();

            int count = getModel().getSize();
            int visibleRows = count;

            // The visible row count is clamped to the range 15 to 20. For example, 8 lists show 15
            // rows, 17 lists show 17, and 30 lists show 20 with scrolling.
            if (visibleRows < 15) {
                visibleRows = 15;
            }
            else if (visibleRows > 20) {
                visibleRows = 20;
            }

            setVisibleRowCount(visibleRows);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        public void populateList()
        {
            // A null result leaves the current list data in place, which is the empty default when
            // called from the constructor.
            Vector<NBasketSymbolList> list = NBasketSymbolList.getBasketSymbolLists();
            if (list != null) {
                setListData(list);
            }
        }
    }
}
