/*
 * Builds the panel where a user names a slicing wave, picks how many slices to make, and edits
 * each slice's percentage in a scrolling table while a label shows the running total. Choosing a
 * count in the combo box reaches actionPerformed, which rebuilds the rows through
 * generateSlicePercentEntryPanels; each new row starts with an equal share and gets the shared key
 * and value listeners. Those listeners call resetTotalPercentage, which reads the table's total
 * into the label, and typing in the name field relabels every row. The constructor flag decides
 * whether the multiplier field is shown and whether validateEntries caps the rounded total at 100.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NFValueChangedListener;
import com.rentazo.fa.view.NumberField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BasketSliceView extends JPanel implements ActionListener
{
	public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    protected final static String NAME_STRING = theStringBundle.getString("BSV_Name");			
    protected final static String NUM_OF_SLICES_STRING = theStringBundle.getString("BSV_NumOfSlices");						
    protected final static String SLICE_QUANTITY_TITLE = theStringBundle.getString("BSV_SliceQuantity_Title");						
    protected final static String UNSLICED_STRING = theStringBundle.getString("BSV_SliceQuantity_Unsliced");				
    protected final static String ORIGINAL_STRING = theStringBundle.getString("BSV_SliceQuantity_Original");				
    protected final static String MULTIPLIER_STRING = theStringBundle.getString("BSV_Multiplier");				
    protected final static String TOTAL_SLICED_STRING = theStringBundle.getString("BSV_TotalSliced");				
    protected final static String TOTAL_SLICED_PERCENT_STRING = theStringBundle.getString("BSV_TotalSlicedPer");				
    protected final static String SLICED_STRING = theStringBundle.getString("BSV_Slice");				
  
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe, so each thread gets its own
     * "HH:mm" instance for stamping the default wave name.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>()
    {
        @Override
        protected DateFormat initialValue()
        {
            return new SimpleDateFormat("HH:mm");
        }
    };
	protected static Font basketFont = FontList.getMasterList().getFont("Basket");

    /**
     * Sets how many entries the slice combo box gets: the items are "1" to "50", and item index i
     * stands for i + 1 slices.
     */
    protected static int maxNumOfSlices = 50;
    
    protected JTextField nameTF;
    protected JComboBox numSlicesCB;
    protected JRadioButton unslicedQuantity;
    protected JRadioButton originalQuantity;
    protected NumberField multiplierTF;
    protected JLabel totalSlicedValue;
    protected SlicePercentTable slicePercentTable;

	/**
	 * When true, the multiplier panel is shown and validateEntries accepts any total; when false,
	 * a rounded total above 100 is rejected.
	 */
	protected boolean canSliceMoreThanBlotter;
	    
	/**
	 * One instance of each listener is shared by every row that generateSlicePercentEntryPanels
	 * creates.
	 */
	protected PercentageKeyListener percentageKeyListener = new PercentageKeyListener();
	protected PercentageValueChangedListener percentageValueChangedListener = new PercentageValueChangedListener();
	protected NameKeyListener nameKeyListener = new NameKeyListener();
	    
   	protected static DecimalFormat format = new DecimalFormat();
   	/**
   	 * Totals show one decimal, so 33.333... is displayed as 33.3 and 100.00000000001 as 100.
   	 */
   	protected static DecimalFormat totalFormat = new DecimalFormat();
   	static
   	{
   		format.setMaximumFractionDigits(2);
   		//only need one decimal for totals
   		totalFormat.setMaximumFractionDigits(1);
   	}
    
   	protected final static int emptyBorderBuffer = 3;
   	
    public BasketSliceView(boolean canSliceMoreThanBlotter)
    {
		this.canSliceMoreThanBlotter = canSliceMoreThanBlotter;
        // addComponents reads canSliceMoreThanBlotter, so the flag has to be assigned first.
        addComponents();
    }
    
    /**
     * The build order matters: the name panel must exist before anything reads getSliceName, and
     * the slice table must exist before generateSlicePercentEntryPanels runs at the end.
     */
    protected void addComponents()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		//NORTH
		//name entry Panel
		JPanel namePanel = createNamePanel();
		//number of slices panel
		JPanel numSlicesPanel = createNumSlicesPanel();
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(namePanel, BorderLayout.NORTH);
		topPanel.add(numSlicesPanel, BorderLayout.SOUTH);		
		topPanel.setBorder(new EmptyBorder(3,3,3,3));
		
		//CENTER
		//slice percent panel
		JPanel slicePercentPanel = createSlicePercentPanel();
		//multiplier panel
		JPanel multiplierPanel = createMultiplierPanel();
		multiplierPanel.setBorder(new EmptyBorder(3,3,3,3));

		//SOUTH
		//sum sliced panel
		JPanel totalSlicedPanel = createTotalSlicedPanel();
		totalSlicedPanel.setBorder(new EmptyBorder(10,3,3,3));

		JPanel centerEastPanel = new JPanel(new BorderLayout());
		// createMultiplierPanel always runs, so multiplierTF exists even when it is not shown and
		// getMultiplier still reads its default of "1".
		if (canSliceMoreThanBlotter)
			centerEastPanel.add(multiplierPanel, BorderLayout.SOUTH);
		centerEastPanel.setBorder(new EmptyBorder(3,3,3,0));

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(slicePercentPanel, BorderLayout.CENTER);
		centerPanel.add(centerEastPanel, BorderLayout.EAST);
		centerPanel.setBorder(new EmptyBorder(3,3,3,0));
		
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(totalSlicedPanel, BorderLayout.SOUTH);		
		
		mainPanel.setBorder(new EmptyBorder(ScaleUtil.deriveSize(20),ScaleUtil.deriveSize(20),ScaleUtil.deriveSize(20),ScaleUtil.deriveSize(20)));    
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		// Creates the first set of rows once the table exists, using the default name and the
		// selected count.
		generateSlicePercentEntryPanels();
		
		
		
	}

    protected JPanel createNamePanel()
	{
		JPanel namePanel = new JPanel(new BorderLayout());
        
		JLabel sliceNameLabel = new JLabel(NAME_STRING);
		sliceNameLabel.setFont(basketFont);
		Dimension dim = sliceNameLabel.getPreferredSize();
		// This label and the slice-count label share the scaled width of 75, so the text field and
		// the combo box start at the same x position.
		dim.setSize(ScaleUtil.deriveSize(75),dim.height);
		sliceNameLabel.setPreferredSize(dim);
		nameTF = new JTextField();
		nameTF.setFont(basketFont);
        // The default name is the current time plus a localized word, for example "14:05 "
        // followed by the Wave_Str text.
        nameTF.setText(DATE_FORMAT.get().format(new Date()) + " " + theStringBundle.getString("Wave_Str")); //$NON-NLS-1$
        // Selecting the default text lets the first keystroke replace it.
        nameTF.selectAll();
        nameTF.addKeyListener(nameKeyListener);
		namePanel.add(sliceNameLabel, BorderLayout.WEST);
		namePanel.add(nameTF, BorderLayout.CENTER);
		
		return namePanel;
	}

	protected JPanel createNumSlicesPanel()
	{
		JPanel numSlicesPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(numSlicesPanel, BoxLayout.X_AXIS);
		numSlicesPanel.setLayout(boxLayout);
		
		//label panel
		JLabel numSlicesLabel = new JLabel(NUM_OF_SLICES_STRING);
		numSlicesLabel.setFont(basketFont);
		Dimension labelDim = numSlicesLabel.getPreferredSize();
		labelDim.setSize(ScaleUtil.deriveSize(75),labelDim.height);
		numSlicesLabel.setPreferredSize(labelDim);
		
		//num rows combo box panel 
		numSlicesCB = new JComboBox();
		numSlicesCB.setFont(basketFont);
		// The listener is attached before the items are added. Adding the first item to an empty
		// combo box selects it and can fire an action event while slicePercentTable is still null,
		// which is why generateSlicePercentEntryPanels checks for null.
		numSlicesCB.addActionListener(this);
		for (int i = 0; i < maxNumOfSlices; i++)
		{
			numSlicesCB.addItem(Integer.toString(i + 1));
		}
		// Caps the combo box width so the BoxLayout does not stretch it; the trailing glue takes
		// the spare width.
		numSlicesCB.setMaximumSize(new Dimension(ScaleUtil.deriveSize(50),ScaleUtil.deriveSize(500)));

		numSlicesPanel.add(numSlicesLabel);
		numSlicesPanel.add(numSlicesCB);
		numSlicesPanel.add(Box.createHorizontalGlue());

		return numSlicesPanel;
	}
	
	protected JPanel createSliceQuantityPanel()
	{
		JPanel sliceQuantityPanel = new JPanel(new GridLayout(2,1));
		TitledBorder border = new TitledBorder(new EtchedBorder(), SLICE_QUANTITY_TITLE, TitledBorder.LEFT, TitledBorder.TOP, basketFont);
		sliceQuantityPanel.setBorder(border);
		originalQuantity = new JRadioButton(ORIGINAL_STRING);
		originalQuantity.setFont(basketFont);
		unslicedQuantity = new JRadioButton(UNSLICED_STRING);
		unslicedQuantity.setFont(basketFont);
		// The button group makes the two choices mutually exclusive, and unsliced is selected at
		// the start. These fields are set only when this method runs.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(unslicedQuantity);
		radioGroup.add(originalQuantity);	
		sliceQuantityPanel.add(unslicedQuantity);
		sliceQuantityPanel.add(originalQuantity);
		unslicedQuantity.setSelected(true);
		return sliceQuantityPanel;
	}
	
	protected JPanel createSlicePercentPanel()
	{
		JPanel slicePercentPanel = new JPanel(new BorderLayout());
		slicePercentTable = new SlicePercentTable();
		JScrollPane scrollPane = new JScrollPane(slicePercentTable);
		
		JPanel slicePercentHeaderPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(slicePercentHeaderPanel, BoxLayout.X_AXIS);
		slicePercentHeaderPanel.setLayout(boxLayout);
		JLabel sliceLabel = new JLabel(SLICED_STRING);
		slicePercentHeaderPanel.add(sliceLabel);
		//set preferred width so that slices and percent labels line up with rows in slice percent table
		//note that the percent labels have a figured preferred width and always appear aligned
		Dimension dim = sliceLabel.getPreferredSize();
		// A scaled width of 100 lines the header up with the label column of the table rows.
		dim.setSize(ScaleUtil.deriveSize(100),dim.height);
		sliceLabel.setPreferredSize(dim);
		slicePercentHeaderPanel.add(new JLabel(TOTAL_SLICED_PERCENT_STRING));
		slicePercentPanel.add(slicePercentHeaderPanel, BorderLayout.NORTH);
		slicePercentPanel.add(scrollPane, BorderLayout.CENTER);
		return slicePercentPanel;
	}


	class NameKeyListener extends KeyAdapter
	{
		public NameKeyListener()
		{}

		@Override
		public void keyReleased(KeyEvent e)
		{
			// After each key release the current text is pushed to the table, so row labels follow
			// the name as it is typed.
			slicePercentTable.resetLabelNames(getSliceName());
		}
	}
	
	/*
	 * create call to recalculate total percentage when the value of a NumberField changes
	 */
	class PercentageValueChangedListener implements NFValueChangedListener
	{
		
		@Override
		public void valueChanged()
		{
			// Covers value changes that do not come from a key release in the row.
			resetTotalPercentage();
		}	
	}
	
	
	/**
	 * listen for keys being pressed in percentage fields
	 */
   	class PercentageKeyListener extends KeyAdapter
	{
		@Override
		public void keyReleased(KeyEvent e)
		{
			// Recomputes the total on every key release, so the label updates while the user
			// types.
			resetTotalPercentage();
		}       
	}
	

    
	/**
	 * Each of n rows starts at 100 / n percent; for example, 3 slices give about 33.33 each. Any
	 * percentages already typed are lost when the rows are rebuilt.
	 */
	protected void generateSlicePercentEntryPanels()
	{
		if (slicePercentTable != null)
		{
			String sliceName = getSliceName();
			int numberOfSlices = getNumberOfSlices();
			// Removing the old rows first keeps the row count equal to the selected number of
			// slices.
			slicePercentTable.removeAll();
			SlicePercentEntryPanel entryPanel = null;
			for (int i = 0; i < numberOfSlices; i++)
			{
				// Each row gets the wave name, its 1-based position and the total count, for
				// example positions 1 to 3 of 3.
				entryPanel = new SlicePercentEntryPanel(sliceName, i + 1, numberOfSlices);
				entryPanel.setPercentage(100.0 / numberOfSlices);
				entryPanel.addKeyListener(percentageKeyListener);
				entryPanel.addChangedListener(percentageValueChangedListener);
				slicePercentTable.add(entryPanel);
			}
			slicePercentTable.add(Box.createVerticalGlue());
			// The rows were replaced, so the total label is refreshed to match them.
			resetTotalPercentage();
			
			// Invalidating and then validating lays the panel out again so the new rows become
			// visible.
			this.invalidate();
			this.validate();
		}
	}
	
 	protected JPanel createMultiplierPanel()
	{
		JPanel multiplierPanel = new JPanel(new BorderLayout());
		JLabel multiplierLabel = new JLabel(MULTIPLIER_STRING);
		multiplierLabel.setFont(basketFont);
		multiplierTF = new NumberField();
		multiplierTF.setText("1");
		multiplierTF.setFont(basketFont);
		multiplierTF.setHorizontalAlignment(JTextField.CENTER);
		Dimension dim = multiplierTF.getPreferredSize();
		// Only the width is fixed, at a scaled 60; the height stays the field's preferred height.
		dim.width = ScaleUtil.deriveSize(60);
		
		multiplierTF.setPreferredSize(dim);
		multiplierPanel.add(multiplierLabel, BorderLayout.WEST);
		multiplierPanel.add(multiplierTF, BorderLayout.CENTER);
		
		return multiplierPanel;
	}
	
 	protected JPanel createTotalSlicedPanel()
	{
		JPanel totalSlicedPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(totalSlicedPanel, BoxLayout.X_AXIS);
		totalSlicedPanel.setLayout(boxLayout);
		JLabel totalSlicedLabel = new JLabel(TOTAL_SLICED_STRING);
		JLabel totalSlicedPerLabel = new JLabel(TOTAL_SLICED_PERCENT_STRING);
		totalSlicedLabel.setFont(basketFont);
		
		totalSlicedValue = new JLabel();
		totalSlicedValue.setFont(basketFont);

		totalSlicedPanel.add(totalSlicedLabel);
		// The value label sits between the two text labels, so the number reads inside the
		// caption.
		totalSlicedPanel.add(totalSlicedValue);
		totalSlicedPanel.add(totalSlicedPerLabel);
		totalSlicedPanel.add(Box.createHorizontalGlue());
	
		return totalSlicedPanel;
	}
	
    public String getSliceName()
	{
		return nameTF.getText();
	}

	public int getNumberOfSlices()
	{
		// The selected index is 0-based, so index 0 means one slice; with no selection the index
		// is -1 and the result is 0.
		return numSlicesCB.getSelectedIndex() + 1;
	}

    @Override
    public void actionPerformed(ActionEvent e)
	{
			// This is reached only from the slice-count combo box, and each selection rebuilds all
			// the rows.
			generateSlicePercentEntryPanels();
	}
	
	public void resetTotalPercentage()
	{
		double totalPercent = slicePercentTable.getTotalPercentage();
		// Shows the table's summed percentage with at most one decimal.
		totalSlicedValue.setText(totalFormat.format(totalPercent));
	}
	
	public double getMultiplier()
	{
		// Parsing is left to NumberField; the value is the text in the multiplier field.
		return multiplierTF.getDouble();
	}
	
	public double[] getSlicePercentages()
	{
		// Returns whatever the table holds, one value per row as currently entered.
		return slicePercentTable.getSlicePercentages();
	}
	
	public double getTotalPercentage()
	{
		return slicePercentTable.getTotalPercentage();
	}

	/**
	 * @return  true if slice percentages do not exceed 100% or there is no limit on percentages.  false otherwise
	 */
	public boolean validateEntries()
	{
		boolean isValid = true;
		double total = getTotalPercentage();
		
		/*
		 * need to round off
		 * summation error can cause total to be something like 100.0000000001
		 * which is displayed as 100.0 to the user but returned with the error 
		 * so if user enters 100.0 they get error
		 */ 
		total = Math.round(total);
		// Math.round treats 100.4 as 100, which is valid, and 100.5 as 101, which is invalid. When
		// canSliceMoreThanBlotter is true, no check is made and the result is always true.
		if (!canSliceMoreThanBlotter)
		{
			if (total > 100.0) 
				isValid = false;
		}
		
		return isValid;
		
	}
}
