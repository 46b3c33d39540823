/*
 * Edits a time condition node as one row of controls kept in step with a TimeNodeData by property
 * binding. The chosen time kind decides which boxes are enabled, what the math box offers, and
 * whether the offset is typed as an integer or picked as a clock time on a button. The time box's
 * listener applies this for user changes, and loadData applies it for stored nodes.
 * setOffsetControl swaps the two offset controls in place, and the static handleTimeZones walks a
 * graph's panels to check, replace or convert stored time zones.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGInputParameter.DataType;
import com.rentazo.fa.data.algoGenetics.TimeNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGIntegerDocument;
import com.rentazo.fa.view.AlgoParamTimeButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphLayoutCache;

public class TimeNode extends AGViewNode {
	private static final String PMINUTES_STR = stringBundle.getString("TN_pMinutes");
	private static final String TIME_STR = stringBundle.getString("TN_Time");
	private static final String HHMM_STR = stringBundle.getString("TN_HHMM");
	private static final String HHMMSS_STR = stringBundle.getString("TN_HHMMSS");

	public static final String[] TIMES = { 
		TimeNodeData.OPEN, 
		TimeNodeData.CLOSE, 
		TimeNodeData.TIME_OF_DAY, 
		TimeNodeData.WITHIN,
		TimeNodeData.DURATION
	};

	/**
	 * Threshold choices for within mode; index 3 ("5") is the listener's default selection and
	 * index 4 ("15") sets the box's prototype width.
	 */
	public static final String[] THRESHHOLDS = { "1", "2", "3", "5", "15" };
	public static final String[] BLANKS = { " " };

	private final JComboBox cboLogic = new JComboBox(AGDataNode.LOGIC_OPTIONS);
	private final JComboBox cboTimes = new JComboBox(TIMES);
	private final JComboBox cboMath = new JComboBox(AGDataNode.SIMPLER_MATH_OPTIONS);
	private final JTextField txtOffset = new JTextField(8);
	private final AlgoParamTimeButton btnTime = new AlgoParamTimeButton(false);
	private final JLabel lblFormat = new JLabel(PMINUTES_STR);
	
	private InputtableField iTxtOffset;
	private InputtableField iBtnTime;

	public TimeNode() {
		super(new TimeNodeData(), "clock.png");
		initContentPanel();
		txtOffset.setOpaque(true);
		txtOffset.setDocument( new AGIntegerDocument() );
		initListeners();
		bind();
	}

	private void initContentPanel() {
		// Only the text-field wrapper is added below; setOffsetControl swaps in the button wrapper
		// when a clock time is needed.
		iTxtOffset = new InputtableField(txtOffset, DataType.TIME_OFFSET).activate(this);
		iBtnTime = new InputtableField(btnTime, DataType.TIME_OF_DAY).activate(this);

		btnTime.setCalendar(null);
		btnTime.setSeconds(false);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(TIME_STR));
		add(cboLogic);
		add(new InputtableField(cboTimes).activate(this));
		add(cboMath);
		add(iTxtOffset);
		// lblFormat must stay the last child, because swapped offset controls are inserted at
		// index count-1, just before it.
		add(lblFormat);
		
		// Widen each combo box by a small fudge factor
		int fudge = 5;

		// Each box keeps its natural height and gains 5 px of width, e.g. 80 px becomes 85.
		cboLogic.setPreferredSize(new Dimension(cboLogic.getPreferredSize().width+fudge, cboLogic.getPreferredSize().height));
		cboTimes.setPreferredSize(new Dimension(cboTimes.getPreferredSize().width+fudge, cboTimes.getPreferredSize().height));
		cboMath.setPreferredSize(new Dimension(cboMath.getPreferredSize().width+fudge, cboMath.getPreferredSize().height));
		
	}

	/**
	 * Both offset controls feed "offset", so whichever one is shown writes the same property;
	 * loadData reruns this after swapping data nodes.
	 */
	private void bind() {
		addPropertyChangeListener(getDataNode());
		bind(cboLogic, "logic");
		bind(cboTimes, "time");
		bind(cboMath, "math");
		bind(txtOffset, "offset");
		bind(btnTime, "offset");
	}

	private void initListeners() {
		cboTimes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// loadData raises blockListeners while it fills the controls, so its own selection
				// of the kind does not rerun this logic.
				if ( blockListeners || paramInProgress)
					return;

				String selectedItem = (String)cboTimes.getSelectedItem();
				
				// Within: logic is disabled, the math box becomes a threshold picker defaulting to
				// 5, and the offset is a clock time without seconds.
				if ( selectedItem.equals(TimeNodeData.WITHIN) ) {
					cboLogic.setEnabled(false);
					toggleComboBox(true, cboMath, THRESHHOLDS, THRESHHOLDS[3]);
					cboMath.setPrototypeDisplayValue(THRESHHOLDS[4]);
					lblFormat.setText(HHMM_STR);
					cboMath.setSelectedItem(THRESHHOLDS[3]);
					
					setOffsetControl(DataType.TIME_OF_DAY,false);
				} else {
					cboLogic.setEnabled(true);
					// A differing first item means loadData left the single blank within entry, so
					// the full logic list is restored and its first option selected.
					if (!cboLogic.getItemAt(0).equals(AGDataNode.LOGIC_OPTIONS[0])) {
						cboLogic.setModel(new DefaultComboBoxModel(AGDataNode.LOGIC_OPTIONS));
						cboLogic.setSelectedItem(AGDataNode.LOGIC_OPTIONS[0]);
					}
					if (selectedItem.equals(TimeNodeData.TIME_OF_DAY)) {
						lblFormat.setText(HHMM_STR);
						cboMath.setEnabled(false);		
						
						setOffsetControl(DataType.TIME_OF_DAY,false);
					} else if ( selectedItem.equals(TimeNodeData.DURATION) ) {
						lblFormat.setText(HHMMSS_STR);
						
						setOffsetControl(DataType.TIME_OFFSET,true);
						
						btnTime.setSeconds(true);
						toggleComboBox(false, cboMath, AGDataNode.SIMPLER_MATH_OPTIONS, AGDataNode.SIMPLER_MATH_OPTIONS[0]);
						
						
					} else {
						// Remaining kinds use an integer offset typed in the text field, with the
						// operator list enabled.
						cboMath.setEnabled(true);
						lblFormat.setText(PMINUTES_STR);
						if (!cboMath.getItemAt(0).equals(AGDataNode.SIMPLER_MATH_OPTIONS[0])) {
							cboMath.setModel(new DefaultComboBoxModel(AGDataNode.SIMPLER_MATH_OPTIONS));
							cboMath.setSelectedItem(AGDataNode.SIMPLER_MATH_OPTIONS[0]);
						}
						setOffsetControl(DataType.INTEGER,false);
						//make sure txt field is bound
						txtOffset.setText(txtOffset.getText());
					}					
				cboMath.setPrototypeDisplayValue(AGDataNode.SIMPLE_MATH_OPTIONS[0]);
				}
				
				bind(txtOffset, "offset");
			}
		});
	}
	
	/**
	 * Returns the previous selection. The model is replaced only when its first item differs from
	 * model[0], and value is selected only if it is not already; e.g. switching to THRESHHOLDS
	 * with "5" swaps the model and selects "5". Assumes a non-null current selection.
	 */
	private String toggleComboBox(boolean isEnabled, JComboBox cbo, String[] model, String value) {
		String retValue = (String)cbo.getSelectedItem();
		cbo.setEnabled(isEnabled);
		if ( !cbo.getItemAt(0).equals(model[0]) )
			cbo.setModel(new DefaultComboBoxModel(model));
		if ( !retValue.equals(value) )
			cbo.setSelectedItem(value);
		return retValue;
	}
	
	/**
	 * Uses the time button for TIME_OF_DAY and TIME_OFFSET and the text field otherwise. For the
	 * button, the stored offset is parsed as HH:mm, or HH:mm:ss for durations, into the button's
	 * calendar, falling back to midnight when it does not parse.
	 */
	private void setOffsetControl( DataType type, boolean isDuration ) {
		InputtableField addField = iTxtOffset;
		InputtableField removeField = iBtnTime;
		iBtnTime.setDefaultDataType(type);
		if ( type == DataType.TIME_OF_DAY || type == DataType.TIME_OFFSET ) {
			addField = iBtnTime;
			removeField = iTxtOffset;
			
			btnTime.setSeconds(isDuration);
			btnTime.setTitle(isDuration? "Choose Duration" : null);				
			String format = isDuration? "HH:mm:ss" : "HH:mm";
			SimpleDateFormat timeFormat = new SimpleDateFormat(format);
			GregorianCalendar gc = btnTime.getCalendar() != null ? btnTime.getCalendar() :  new GregorianCalendar();
			
			try {
				Date d = timeFormat.parse( ((TimeNodeData)getDataNode()).getOffset() );
				gc.setTime(d);
			} catch (ParseException e) {
				// the offset isn't a parseable date/time.  Set it to midnight
				gc.set(Calendar.HOUR_OF_DAY, 0);
				gc.set(Calendar.MINUTE, 0);
				gc.set(Calendar.SECOND, 0);
			}
			
			btnTime.setCalendar(gc);
			// Example: "0" fails to parse, the calendar becomes midnight, and the offset is stored
			// as "00:00".
			if ( ((TimeNodeData)getDataNode()).getOffset().equals("0"))	{
				// date validation won't accept a simple number
				String txt = timeFormat.format(gc.getTime());
				((TimeNodeData)getDataNode()).setOffset(txt);
			}
		}
		// Swaps only when the wanted control is not already a child, so repeated calls with the
		// same kind leave the layout alone.
		boolean found = false;
		for (Component c : getComponents()) {
			if (c.equals(addField)) {
				found = true;
				break;
			}
		}
		
		addField.setDefaultDataType(type); 
		if ( !found ) {
			remove(removeField);
			add( addField, getComponentCount()-1);
			revalidate();
		}
	}
	
	public String getText(){
		return this.getDataNode().getText();
	}
	
	/**
	 * Moves the property listener to the new data node, then mirrors the listener's per-kind
	 * setup, selecting the stored math value instead of a default; within also gets the single
	 * blank, disabled logic entry. The offset control is swapped before its value is set.
	 */
	public void loadData(AGDataNode dataNode) {
		boolean useButton = false;
		TimeNodeData data = (TimeNodeData) dataNode;
		log.debug(" Loading data: "+dataNode.hashCode()+" "+data.getText());
		blockListeners = true;

		removePropertyChangeListener( getDataNode() );
		setDataNode(dataNode);
		bind();
		
		setFieldValue(cboLogic, data.getLogic());
		setFieldValue(cboTimes, data.getTime());

		DataType offsetType = DataType.TIME_OF_DAY;
		boolean showSeconds = false;
		
		if (data.getTime().equals(TimeNodeData.WITHIN)) {
			toggleComboBox(false, cboLogic, BLANKS, BLANKS[0]);
			toggleComboBox(true, cboMath, THRESHHOLDS, data.getMath());
			cboMath.setPrototypeDisplayValue(THRESHHOLDS[4]);
			lblFormat.setText(HHMM_STR);
			useButton = true;
		} else if (data.getTime().equals(TimeNodeData.TIME_OF_DAY)) {
			lblFormat.setText(HHMM_STR);
			toggleComboBox(false, cboMath, AGDataNode.SIMPLER_MATH_OPTIONS, AGDataNode.SIMPLER_MATH_OPTIONS[0]);
			useButton = true;
		} else if (data.getTime().equals(TimeNodeData.DURATION)) {
			showSeconds = true;
			useButton = true;
			lblFormat.setText(HHMMSS_STR);
			toggleComboBox(false, cboMath, AGDataNode.SIMPLER_MATH_OPTIONS, AGDataNode.SIMPLER_MATH_OPTIONS[0]);
			offsetType = DataType.TIME_OFFSET;
		} else {
			lblFormat.setText(PMINUTES_STR);
			toggleComboBox(true, cboMath, AGDataNode.SIMPLER_MATH_OPTIONS, data.getMath());
			offsetType = DataType.INTEGER;
		}
		
		setOffsetControl(offsetType, showSeconds);
		if( useButton ) {
			setFieldValue( btnTime, data.getOffset() );	
		} else {
			bind(txtOffset, "offset");
			setFieldValue(txtOffset, data.getOffset());			
		}

		blockListeners = false;
	}
	
	public void renameInputParameter(String oldName, String newName) {
		renameInputParameter(cboTimes, oldName, newName);
		renameInputParameter(txtOffset, oldName, newName);
	}
	
	
	/**
	 * Exceptions from the offset wrappers are ignored, and super has already applied the font
	 * before they are reached.
	 */
	public void setFont(Font font) {
		super.setFont( font );
		try {
			iTxtOffset.setFont(font);
			iBtnTime.setFont(font);
		} catch ( Exception e ) {}
	}
	
	/**
	 * CHECK reports the first mismatched zone, REPLACE overwrites the zone while keeping the
	 * offset text, and CONVERT rewrites the offset as local time and stores the local zone.
	 */
	public static final int TIMEZONE_CHECK = 0;
	public static final int TIMEZONE_REPLACE = 1;
	public static final int TIMEZONE_CONVERT = 2;
	
    /**
     * Compares against the JVM default zone ID across all vertex cells. In check mode it returns
     * the first mismatched zone at once; in the other modes every node is processed and null is
     * returned.
     */
    public static String handleTimeZones(GraphLayoutCache graphLayoutCache, int option ) throws ParseException {
        String usersTimezone = TimeZone.getDefault().getID();
    	Object[] vertexObjects = graphLayoutCache.getCells( false, true, false, false );
        for (Object v : vertexObjects) {
            AGVertexObject vertexObject = (AGVertexObject)((DefaultGraphCell)v).getUserObject();
            String tz = handleTimeZones( vertexObject.getPropertyPanel(), usersTimezone, option );
            if ( tz != null )
            	return tz;
        }        
        return null;
    }
    
    /**
     * Recurses depth-first into nested panels; only time-of-day and within nodes whose stored zone
     * differs from the user's are touched.
     */
    private static String handleTimeZones(AGPropertyPanel agPropertyPanel, String usersTimezone, int option ) throws ParseException {
        for (Component c : agPropertyPanel.getComponents()) {
            if (c instanceof AGPropertyPanel) {
                String tz = handleTimeZones( (AGPropertyPanel)c, usersTimezone, option );
                if ( tz != null )
                	return tz;
            } else if (c instanceof TimeNode) {

                TimeNode timeNode 	= ( (TimeNode)c );
                TimeNodeData timeData = ((TimeNodeData) timeNode.getDataNode());
                
                if ( (timeData.getTime().equals(TimeNodeData.TIME_OF_DAY) || timeData.getTime().equals(TimeNodeData.WITHIN)) 
                		&& !usersTimezone.equals(timeData.getTimezone())) {
                	switch( option ) {
                	case TIMEZONE_CHECK: return timeData.getTimezone();
                	case TIMEZONE_REPLACE: timeData.setTimezone( usersTimezone );
                		break;
                	case TIMEZONE_CONVERT:
                		// The offset is read as a time in its stored zone, then formatted as HH:mm
                		// in the default zone and set on the time button.
                		long t = TimeNodeData.getTimeOfDay(timeData.getOffset(), timeData.getTimezone());
                		SimpleDateFormat lclFormat = new SimpleDateFormat("HH:mm");
                		lclFormat.setTimeZone( TimeZone.getDefault() );
                		timeNode.setFieldValue(timeNode.btnTime, lclFormat.format( new Date(t) ) );
                		timeData.setTimezone(usersTimezone);
                		break;
                	}
                }
            }
        }
    	return null;
    }
 
}
