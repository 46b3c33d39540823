/*
 * Shows a row of account summary labels for a position window and keeps the number behind each
 * label in step with order-entry server messages. Labels are built from
 * SummaryFields.posHeaderColumnFieldIDs and indexed twice: by item name for saving the grid, and
 * by message field ID for updates. Messages arrive through a listener registered under the view ID
 * plus frame ID, or through writeMessage, and either clear the labels, replace the selected
 * account numbers, or copy summary fields into the labels. Month P&L (field 65422) is recomputed
 * under accountIDSemaphore whenever the accounts change or a field is put from a message.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESummaryViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OESummaryUpdateListener;
import com.rentazo.util.IntHashtable;

import java.awt.Font;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class OEPositionHeaderView extends View
		implements  OESummaryGridSavable,OESummaryUpdateHandler
{

	private static final String		viewID				= "oe.view.positions.header";

	/**
	 * Each element must be an OESummaryViewItem, since initComponents casts it; this order also
	 * becomes the order returned by getNameValuePairsOrder.
	 */
	public static Object[]			columnfieldIDs		= SummaryFields.posHeaderColumnFieldIDs;

	/**
	 * Keyed by OESummaryViewItem.toString() and handed out directly by getNameValuePairs.
	 */
	protected final Map<String,JLabel>	headerFields		= new Hashtable<String,JLabel>();

	/**
	 * Keyed by message field ID and holding HeaderField objects; when no HeaderField is stored for
	 * an ID, the put, add and get methods leave the labels alone and return 0.0.
	 */
	protected final IntHashtable		indexHeaderFields	= new IntHashtable();
	/**
	 * clearData adds these to fields 180, 191 and 4417 right after every field is zeroed.
	 */
	private double				startingBuyingPower			= 0.0;
	private double				startIntradayBuyingPower	= 0.0;
	private double				startCompanyBuyingPower		= 0.0;

	/**
	 * Pairs a label with the number it shows, so sums and ratios use the stored value rather than
	 * parsing the label text.
	 */
	private static class HeaderField
	{
		public JLabel	label		= null;
		public double	value	= 0.0;

		public HeaderField(JLabel label)
		{
			setLabel(label);
		}

		public JLabel getLabel()
		{
			return label;
		}

		public void setLabel(JLabel l)
		{
			this.label = l;
		}

		public double getValue()
		{
			return value;
		}

		/**
		 * Long fields are read through getInteger, so the int form is stored; other field types
		 * keep the previous value but still replace the text, and a null field changes neither.
		 */
		public void setValue(OEField f)
		{
			if (f != null)
			{
				if (f instanceof OEFieldLong)
				{
					int val = ((OEFieldLong)f).getInteger();
					value = val;
				}
				else if (f instanceof OEFieldDouble)
				{
					double val = ((OEFieldDouble)f).getDouble();
					value = val;
				}
				setText(f.getDisplayString());
			}
		}

		public void setValue(double value)
		{
			this.value = value;
			// Text comes from the discrete-price formatter here, whereas setValue(OEField) uses
			// the field's own display string.
			setText(OEFieldDiscretePrice.getDisplayString(value));
		}

		public void setValue(int value)
		{
			this.value = value;
			setText(Long.toString(value));
		}

		public void setText(String text)
		{
			label.setText(text);
		}
	}


	/**
	 * With a null frame no labels are created and no listener is registered, so every field lookup
	 * finds nothing.
	 */
	public OEPositionHeaderView(OEAccountFrame parentFrame)
	{
		if (parentFrame != null)
		{
			// Must run before updateAccountInfo, because calculateMonthPandL writes field 65422
			// through the index that initialize fills.
			initialize(parentFrame.getFrameID());
			final OEMessage theMessage = parentFrame.getAccount();
			if (theMessage != null)
			{
				updateAccountInfo(theMessage);
			}
		}
	}

	public static String getViewID()
	{
		return viewID;
	}

	/**
	 * Part of the event key; initialize replaces this default before registering.
	 */
	private String	frameID				= "position.header";
	private long[]			accountIDs			= null;
	/**
	 * Guards accountIDs together with the month P&L recompute, so a read of the account list and
	 * the write of 65422 cannot interleave with an account change.
	 */
	private Object			accountIDSemaphore	= new Object();

	/*
	 * Reads the account numbers (field 60) from the message and makes them
	 * the selected accounts.
	 */
	public void updateAccountInfo(final OEMessage m)
	{
		if (m != null)
		{
			// Every field-60 entry is cast to OEFieldLong; an empty vector gives a zero-length
			// array, leaving month P&L equal to field 65374 alone.
			final Vector<OEField> accountFields = m.findFieldsVector(60);

			if (accountFields != null)
			{
				final long[] theAccountIDs = new long[accountFields.size()];

				int i = 0;
				for (final Enumeration e = accountFields.elements(); e.hasMoreElements();)
				{
					final OEFieldLong theLongField = (OEFieldLong)e.nextElement();
					theAccountIDs[i] = theLongField.getLongInteger();
					i++;
				}
				// Replaces the whole selection; a message with no field-60 vector keeps the
				// previous accounts.
				setSelectedAccounts(theAccountIDs);
			}
		}
	}

	private void setSelectedAccounts(long[] newAccountIDs)
	{
		synchronized (accountIDSemaphore)
		{
			accountIDs = newAccountIDs;
			calculateMonthPandL();
		}
	}

	/**
	 * Hides or shows the label only; its stored value still takes part in sums and ratios.
	 */
	protected void setVisibleHeaderField(int fieldID, boolean visible)
	{
		final Object obj = indexHeaderFields.get(fieldID);

		if (obj instanceof HeaderField)
		{
			final JLabel fieldLabel = ((HeaderField)obj).getLabel();
			fieldLabel.setVisible(visible);
		}
	}

	
	
	/*
	 * Reads the buying power from field 180, falling back to field 98, and
	 * shows it in the field 180 header
	 */
	protected double putBuyingPower(OEMessage message)
	{
		double returnValue = 0.0;
		double bpValue = 0.0;
		final OEField buyingPower1Field = message.findField(180);
		
		// Field 98 is consulted only when 180 is not an OEFieldDouble; if neither is, the header
		// shows zero.
		if (buyingPower1Field instanceof OEFieldDouble)
		{
			bpValue = ((OEFieldDouble)buyingPower1Field).getDouble();
		}
		else
		{
			final OEField buyingPower2Field = message.findField(98);
			if (buyingPower2Field instanceof OEFieldDouble)
			{
				bpValue = ((OEFieldDouble)buyingPower2Field).getDouble();
			}			
		}

		// The value always lands in the field-180 label, whichever field supplied it.
		final Object obj = indexHeaderFields.get(180);

		if (obj instanceof HeaderField)
		{
			final HeaderField headerField = (HeaderField)obj;
			headerField.setValue(bpValue);

			returnValue = headerField.getValue();
		}

		return returnValue;
	}

	/*
	 * Returns the new value of the field that was put for convenience
	 */
	protected double putSummaryField(OEMessage message, int fieldID_toPut)
	{
		double returnValue = 0.0;
		// Find and assign the value of the desired field
		final OEField thisField = message.findField(fieldID_toPut);
		// Look up the HeaderField associated with this field ID, and set its
		// value
		final Object obj = indexHeaderFields.get(fieldID_toPut);
		// A field missing from the message arrives as null, so HeaderField keeps its previous
		// value and text.
		if (obj instanceof HeaderField)
		{
			final HeaderField headerField = (HeaderField)obj;
			headerField.setValue(thisField);
			// Finish by returning this value for convenience
			returnValue = headerField.getValue();
		}
		// Runs on every put from a message, so putSummary recomputes month P&L once per field it
		// copies.
		calculateMonthPandL();
		return returnValue;
	}

	/*
	 * Returns the current value of the field
	 */
	protected double getSummaryField(int fieldID_toAddTo)
	{
		double returnSummaryValue = 0.0; // we use a double because we're
											// storing a variety of
											// number types here
		final Object obj = indexHeaderFields.get(fieldID_toAddTo);
		if (obj instanceof HeaderField)
		{
			final HeaderField headerField = (HeaderField)obj;
			returnSummaryValue = headerField.getValue();
		}

		return returnSummaryValue;

	}

	/*
	 * Put a New Value into this field... returning the new value for
	 * convenience:
	 */
	protected double putSummaryField(int fieldID_toPut, double newValue)
	{
		double returnValue = 0.0; // we use a double because we're storing a
									// variety of number types here
		final Object obj = indexHeaderFields.get(fieldID_toPut);
		if (obj instanceof HeaderField)
		{
			final HeaderField headerField = (HeaderField)obj;
			headerField.setValue(newValue);
			// Finish by returning this value for convenience
			returnValue = headerField.getValue();
		}
		return returnValue;

	}

	protected double addToSummaryFieldDouble(int fieldID_toAddTo, double addend)
	{
		// put the resulting value in the field too
		double returnValue = 0.0;
		// Look up the HeaderField associated with this field ID, and add
		// addend to its value
		final Object obj = indexHeaderFields.get(fieldID_toAddTo);
		if (obj instanceof HeaderField)
		{
			final HeaderField headerField = (HeaderField)obj;

			// For example 1500.0 plus an addend of 250.5 stores 1750.5 and reformats the label.
			headerField.setValue(headerField.getValue() + addend);

			// Finish by returning the total for convenience
			returnValue = headerField.getValue();
		}
		return returnValue;
	}

	protected void clearAllHeaderFields()
	{
		final Enumeration e = indexHeaderFields.elements();
		while (e.hasMoreElements())
		{
			final Object obj = e.nextElement();
			if (obj instanceof HeaderField)
			{
				final HeaderField headerField = (HeaderField)obj;
				final JLabel headerLabel = headerField.getLabel();
				// setValue(0) writes "0" and the next line blanks it, leaving the value zero with
				// an empty label.
				headerField.setValue(0);
				headerLabel.setText(OrderEntryStrings.EMPTY_STRING);
			}
		}
	}

	public void putSummary(OEMessage input)
	{
		// Record: 65308, also added to 65375
		final double netLiq = putSummaryField(input, 65308);
		// Adds to 65375's current value instead of replacing it, so two summaries with 10000 each
		// leave 20000 until clearData zeroes the field.
		addToSummaryFieldDouble(65375,netLiq);
		// Record: 65367
		putSummaryField(input, 65367);		
		// Record: 65368
		putSummaryField(input, 65368);		
		// Record: 65414
		putSummaryField(input, 65414);		
		// Record: 65299
		putSummaryField(input, 65299);		
		// Record: 65374
		putSummaryField(input, 65374);		
		// Record: 65370
		putSummaryField(input, 65370);		
		// Record: 65400
		putSummaryField(input, 65400);		
		// Record: 65401
		putSummaryField(input, 65401);		
		// Record: 65390
		putSummaryField(input, 65390);		
		// Record: 65391
		putSummaryField(input, 65391);		
		// Record: 65392
		putSummaryField(input, 65392);		
		// Record: 65425
		putSummaryField(input, 65425);		
		// Record: 65044
		putSummaryField(input, 65044);		
		// Record: 65423
		putSummaryField(input, 65423);		
		// Record: 65424
		putSummaryField(input, 65424);		
		// Record: 65426
		putSummaryField(input, 65426);		
		// Record: 65446
		putSummaryField(input, 65446);		
		// Record: 894
		putSummaryField(input, 894);		
		// Record: 65028
		putSummaryField(input, 65028);		
		// Record: 65029
		putSummaryField(input, 65029);		
		
		// Record: 65043
		putSummaryField(input, 65043);		
		// Record: 65042
		putSummaryField(input, 65042);	
		
		
	}

	/**
	 * Adding to freshly zeroed fields amounts to setting them; month P&L is not recomputed here,
	 * so 65422 stays blank.
	 */
	public void clearData()
	{

		clearAllHeaderFields();

		addToSummaryFieldDouble(180, startingBuyingPower);
		addToSummaryFieldDouble(191, startIntradayBuyingPower);
		addToSummaryFieldDouble(4417, startCompanyBuyingPower);


	}

	@Override
	public void dispose()
	{
		// Builds the same event key as initialize.
		EventRegistry.removeListener(OEPositionHeaderView.getViewID() + frameID, this);

	}

	protected void initComponent(JLabel field, OESummaryViewItem fieldID)
	{

		field.setRequestFocusEnabled(false);

		field.setFont(new Font("Dialog", Font.PLAIN, 10));

		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setBorder(BorderFactory.createEmptyBorder());
		final HeaderField headerField = new HeaderField(field);

		// Duplicate message IDs leave only the later HeaderField in the index, while both names
		// stay in headerFields.
		headerFields.put(fieldID.toString(), (field));
		indexHeaderFields.put(fieldID.getMessageInfoID(), (headerField));

	}

	public void initComponents() throws Exception
	{
		for (final Object element : columnfieldIDs)
		{
			// An element of another type throws ClassCastException, which initialize catches and
			// prints, leaving later labels uncreated and the listener unregistered.
			initComponent(new JLabel(), (OESummaryViewItem)element);
		}
	}

	private void initialize(String frameID)
	{
		try
		{
			this.frameID = frameID;
			initComponents();
			// The key joins view ID and frame ID so each frame's header receives its own updates.
			EventRegistry.addListener(OEPositionHeaderView.getViewID() + this.frameID, updateListener);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Instance initializers run before the constructor body, so this listener exists by the time
	 * initialize registers it.
	 */
	private final OESummaryUpdateListener	updateListener	= new OESummaryUpdateListener(this,
																this);

	@Override
	public void handleSummaryUpdate(UpdateReceivedEvent evt)
	{
		final Object obj = evt.getUpdate();
		if (obj instanceof OEMessage)
		{
			final OEMessage theMessage = (OEMessage)obj;
			// Message 55 clears, 75 replaces the accounts, 61698 loads a summary; any other ID is
			// ignored.
			switch (theMessage.getID())
			{

				case 55 :
					clearData();
					break;
				case 75 :
					updateAccountInfo(theMessage);
					break;
				case 61698 :
					putSummary(theMessage);
					break;
			}
		}
	}

	public void writeMessage(OEMessage m)
	{
		// IDs 75, 513 and 589 all carry account numbers in field 60; 588 looks up the assets of a
		// single account.
		switch (m.getID())
		{
			case 75 :
			case 513 :
			case 589 :
				updateAccountInfo(m);
				break;
			case 588 :
				getAssetsUnderManagement(m);
				break;
		}
	}

	/*
	 * Accessor required by the OESummaryGridSavable interface
	 */
	@Override
	public Map<String,JLabel> getNameValuePairs()
	{
		return headerFields;
	}

	/*
	 * Accessor required by the OESummaryGridSavable interface
	 */
	@Override
	public List<Object> getNameValuePairsOrder()
	{
		// A fresh Vector on every call, so a caller changing it does not disturb columnfieldIDs.
		return (new Vector (Arrays.asList(columnfieldIDs)));
	}

	private void calculateMonthPandL()
	{
		synchronized (accountIDSemaphore)
		{
			double monthPL = 0.0;
			if (accountIDs != null)
			{
				for (int i = 0; i < accountIDs.length; i++)
				{
					// Account IDs are narrowed to int; accounts missing from the collection add
					// nothing.
					OEMessageAccount anAccount = OEServerConnection.getAccountCollection().getAccount((int)accountIDs[i]);
					if (anAccount != null)
					{
						double acctPL = anAccount.getMonthPandL();
						monthPL += acctPL;
					}
				}
			}
			final double todaysPL = getSummaryField(65374);
			monthPL += todaysPL;
			// For example accounts at 1200.0 and -200.0 with field 65374 at 300.0 give 1300.0.
			putSummaryField(65422, monthPL);
		}
	}

	private void getAssetsUnderManagement(OEMessage m)
	{
		double assets = 0.0;
		// With no account number or no matching account, assets are recorded as 0.0.
		OEFieldLong accountNumberField = (OEFieldLong)m.findField(60);
		if (accountNumberField != null)
		{
			final int accountNumber = accountNumberField.getInteger();
			OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNumber);
			if(account != null)
			{
				assets = account.getAssetValue();
			}
		}
		putSummaryField(65446, assets);
		
		// Runs after 65446 is written so the ratio uses the new assets.
		getBasisPoints();
	}

	private void getBasisPoints()
	{
		double lmv = getSummaryField(65374);
		double assets = getSummaryField(65446);
		double bps = 0.0;
		if(assets != 0)
		{
			// For example 5000 over 200000 gives 0.025; zero assets leave 0.0 instead of dividing.
			bps = lmv / assets;
		}
		putSummaryField(894,bps);
	}
	
}
