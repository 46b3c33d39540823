/*
 * Holds the time stamp and the parsed key/value fields of one level-one log line; it can be
 * converted to an order message or printed. The first field sets the message type. The prefix of
 * each later key picks how its value is typed before it is added to the builder.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Joiner;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFields;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.StringOut;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

@SuppressWarnings({"overrides"})
public class LevelOneFields  extends  ForwardingList<LevelOneParser.LevelOneField> {

	final static Joiner STANDARD_JOINER = Joiner.on(", ");
	final static Joiner KEY_VALUE_JOINER = Joiner.on("=");
	private final String timeStamp;
	private final List<LevelOneParser.LevelOneField> levelOneFields;
	
	LevelOneFields(String timeStamp, List<LevelOneParser.LevelOneField> fields)  {
		this.timeStamp = timeStamp;
		this.levelOneFields = ImmutableList.copyOf(fields);
	}

	@Override
	protected List<LevelOneParser.LevelOneField> delegate() {
		return levelOneFields;
	}
	
	OrderMessage  toOrderMessage()
	{
		
		ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();
		
		// FIRST GET THE ORDER TYPE !!
		LevelOneParser.LevelOneField idField = this.levelOneFields.get(0);
		// The first field must exist and hold an integer value, or get(0) or Integer.valueOf
		// throws.
		int idKey = OEFields.fieldIdOf(idField.key);
		int idValue = Integer.valueOf(idField.value);
		builder.setType(idKey, idValue);
		
		// NOW LET'S ADD THE REST OF THE FIELDS
		for (int i=1; i<this.levelOneFields.size(); ++i)
		{
			LevelOneParser.LevelOneField f = this.get(i);
			String key = f.key;
			String value = f.value;
			
			int id = OEFields.fieldIdOf(key);
			// The key prefix tells the field type
			if (key.startsWith("i")) {
				builder.setInteger(id, Integer.valueOf(value));
			} else if (key.startsWith("l")) {
				builder.setLong(id, Long.valueOf(value));
			} else if (key.startsWith("d")) {
				// Parses with the default locale and stops at the first non-numeric character, so
				// "12abc" gives 12; if parsing fails, the text is stored as a string field.
				NumberFormat format = NumberFormat.getInstance();
				try {
					Number number = format.parse(value);
					builder.setDouble(id, number.doubleValue());
				} catch (ParseException e) {
					StringOut.printException(e);
					builder.setString(id, value);
				}
			} else if (key.startsWith("sz")) {  // This is a string !!
				builder.setString(id, value);
			} else if (key.startsWith("b")) {
				// Boolean.valueOf gives true only for "true" in any letter case; every other value
				// becomes false.
				builder.setBoolean(id, Boolean.valueOf(value));
			} else {
				byte[] data = value.getBytes(StandardCharsets.UTF_8);
				OEField field = OEFieldFactory.createField(id, data);
				builder.addField(field);
			}
		}
		
		return builder.build();
		
	}
	
	public String timeStamp() {
		return this.timeStamp;
	}
	
	@Override
	public String toString()
	{
		// [1234]{key=value,key=value,key=value,key=value,}
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(timeStamp()).append("]");
		builder.append( "{" );
		for (LevelOneParser.LevelOneField field : levelOneFields)
		{
			// Relies on a field iterating its key and then its value, so the joiner writes
			// key=value; fields a:1 and b:2 at time T print as [T]{a=1,b=2,}.
			KEY_VALUE_JOINER.appendTo(builder, field);
			builder.append(",");
		}
		builder.append( "}" );
			
		return builder.toString();
	}
	
}
