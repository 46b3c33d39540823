/*
 * Options panel for a quote window table that edits the row count and the autocycle period. When a
 * QWView is supplied, it also offers a button that opens that view's symbol list manager. The
 * constructor clamps the starting values before building the widgets. The getters re-read the
 * widgets on each call, so they report what is on screen. Key releases in the row field push the
 * current capped row count to an optional row listener.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class QWTableOptionsPane extends View implements KeyListener, ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The label strings are read from the bundle once, when the class loads.
     */
    protected static final String MAX_NUM_OF_ROWS_STRING = theStringBundle.getString("QWOP_MaxNumRows");
    protected static final String NUM_OF_ROWS_STRING = theStringBundle.getString("QWOP_NumRows");
    protected static final String AUTOCYCLE_PERIOD_STRING = theStringBundle.getString("QWOP_AutocyclePeriod");
    protected static final String SECONDS_STRING = theStringBundle.getString("QWOP_Seconds");

    protected NumberField numOfRowsTF;
    
    protected JSpinner autocycleSecondsSpinner = new JSpinner();
    private JButton symbolListManagerButton = new JButton("Symbol List Manager");

    protected int numOfRows;
    protected int autocycleSeconds;
    protected QWOMaximumNumRowsListener rowListener;
    private QWView qwView;

    public QWTableOptionsPane(QWView qwView, int numOfRows, int autocycleSeconds)
    {
        this.qwView = qwView;
        this.numOfRows = numOfRows;
        this.autocycleSeconds = autocycleSeconds;
        validateVariables();
        setupPanels();
    }

    /**
     * Raising the period to 3 keeps it at or above the spinner minimum, because SpinnerNumberModel
     * rejects a starting value below its minimum; for example, 0 becomes 3.
     */
    protected void validateVariables()
    {
        if (numOfRows < 0)
            numOfRows = QuoteTableModel.getDefaultNumRows();
        if (autocycleSeconds < 3)
            autocycleSeconds = 3;
    }

    protected void setupPanels()
    {
      symbolListManagerButton.addActionListener(this);
        CellConstraints cell = new CellConstraints();

        JLabel numOfRowsLabel = new JLabel(NUM_OF_ROWS_STRING);
        // The label opens a parenthesis before the bundle text; with a maximum of 500 it begins "
        // (500".
        JLabel maxNumOfRowsLabel = new JLabel(" (" + QuoteTableModel.getMaxNumRows() + MAX_NUM_OF_ROWS_STRING);

        numOfRowsTF = new NumberField(new DecimalFormat("#"));
        numOfRowsTF.setColumns(10);
        numOfRowsTF.setText(Integer.toString(numOfRows));
        numOfRowsTF.addKeyListener(this);

        // The columns are label, gap, field, gap, trailing label, and a growing filler that keeps
        // the row left-aligned.
        JPanel numOfRowsPanel = new JPanel(new FormLayout("default, 5px, default, 2px, default, 0px:grow", "default"));
        numOfRowsPanel.add(numOfRowsLabel, cell.xy(1, 1));
        numOfRowsPanel.add(numOfRowsTF, cell.xy(3, 1));
        numOfRowsPanel.add(maxNumOfRowsLabel, cell.xy(5, 1));

        JLabel autocycleDelayLabel = new JLabel(AUTOCYCLE_PERIOD_STRING);
        JLabel autocycleSecondsLabel = new JLabel(" " + SECONDS_STRING);

        SpinnerNumberModel spinModel = new SpinnerNumberModel(autocycleSeconds, 3, 99999, 1);
        autocycleSecondsSpinner.setModel(spinModel);

        JPanel autocycleDelayPanel = new JPanel(new FormLayout("default, 5px, default, 2px, default, 0px:grow", "default"));
        autocycleDelayPanel.add(autocycleDelayLabel, cell.xy(1, 1));
        autocycleDelayPanel.add(autocycleSecondsSpinner, cell.xy(3, 1));
        autocycleDelayPanel.add(autocycleSecondsLabel, cell.xy(5, 1));

        // Rows 2, 4 and 6 hold the two panels and the button; the other rows are fixed spacing.
        JPanel mainPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "20px, default, 10px, default, 30px, default, 20px"));
        mainPanel.add(numOfRowsPanel, cell.xy(2, 2));
        mainPanel.add(autocycleDelayPanel, cell.xy(2, 4));
        // Without a view the button would have nothing to act on, so it is left out.
        if (qwView != null)
            mainPanel.add(symbolListManagerButton, cell.xy(2, 6, "L,C"));
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        setComponentsNames();
    }
    /**
     * Input above the maximum is capped, so 800 with a maximum of 500 becomes 500; smaller values
     * pass through as the number field parsed them.
     */
    protected void updateVariables()
    {
        int maxNumRows = QuoteTableModel.getMaxNumRows();
        numOfRows = numOfRowsTF.getInt();
        try
        {
            if (numOfRows > maxNumRows)
                numOfRows = maxNumRows;
        }
        catch (NumberFormatException e)
        {
        }
        // The spinner model was built from int values and holds Integers, so the cast matches.
        autocycleSeconds = (Integer) autocycleSecondsSpinner.getValue();
    }

    public int getNumOfRows()
    {
        updateVariables();
        return numOfRows;
    }

    public int getAutocycleSeconds()
    {
        updateVariables();
        return autocycleSeconds;
    }

    public void setRowListener(QWOMaximumNumRowsListener rowListener)
    {
        this.rowListener = rowListener;
    }

    public void keyPressed(KeyEvent e)
    {
        //no-op
    }

    public void keyReleased(KeyEvent e)
    {
        // This runs on every key release, so the listener sees each intermediate value as the user
        // types.
        if (rowListener != null)
        {
            int newNumRows = getNumOfRows();
            rowListener.setMaxNumOfRows(newNumRows);
        }
    }

    public void keyTyped(KeyEvent e)
    {
        //no-op
    }

    /**
     * Names the row field and the spinner's inner text field so they can be found by name.
     */
    private void setComponentsNames() {
        if (numOfRowsTF != null) {
            numOfRowsTF.setName("textField.number.of.rows");
        }
        if (autocycleSecondsSpinner != null) {
            JSpinner.NumberEditor editor = (JSpinner.NumberEditor) autocycleSecondsSpinner.getEditor();
            if (editor != null) {
                editor.getTextField().setName("textField.autocycle.period");
            }
        }
    }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only the symbol list manager button is registered with this listener.
    if (e.getSource() == symbolListManagerButton) {
      if(qwView != null) {
        qwView.manageSymbolListsAction();
      }
    }
  }
}
