/*
 * Builds alert requests as OEMessage objects and sends them to the OE server. Each public method
 * creates a message of a fixed type through OEMessageFactory, adds the master user's id and domain
 * and the OE user id through appendAuthenticationInfo, optionally prints the message, and hands it
 * to OEServerConnection.sendMessage with 1028. Add and modify requests first pass the caller's
 * alert message through isAlertOKToSend and send nothing if it reports errors. Two system-property
 * flags, read once when the class loads, control console output.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

public class AlertServerMessageUtil {
	/**
	 * True only when the system property debug.alert.oe.messages is the string "true"; when set,
	 * most senders print the whole message with toString(2) to System.out just before sending.
	 */
	private static boolean debugOEMessages = Boolean.getBoolean ("debug.alert.oe.messages");
	/**
	 * Read from debug.alert.oe.commands; gates the one-line trace at the start of most senders,
	 * and in sendSetFlags also the message dump.
	 */
	private static final boolean VERBOSE = Boolean.getBoolean ("debug.alert.oe.commands");

	/**
	 * Only static methods are used, so the constructor is private and nothing creates an instance.
	 */
	private AlertServerMessageUtil () {
		// do nothing
	}

	/**
	 * Strips field 65337 first, then writes fields 688, 689 and 9 from the current master user and
	 * OE connection. sendAddAlert and sendModifyAlert call this after copying the alert definition
	 * in, so any 65337 copied with it is removed too.
	 */
	private static void appendAuthenticationInfo (final OEMessage oeMessageIn) {
		cleanMessage (oeMessageIn);
		// add the user, domain, and OE user id
		oeMessageIn.replaceField (new OEFieldString (688, UserData.getMasterUser ().getUserID ()));
		oeMessageIn.replaceField (new OEFieldString (689, UserData.getMasterUser ().getDomain ()));
		oeMessageIn.replaceField (new OEFieldString (9, OEServerConnection.getOEUserID ()));
	}

	/**
	 * deleteAllField removes every occurrence of the field, not just the first.
	 */
	private static void cleanMessage (final OEMessage message) {
		// remove all values of field 65337 if they exist
		message.deleteAllField (65337);
	}

	/**
	 * Fills the caller's list with problems that block sending and returns true only if the list
	 * stays empty. A null list is reported and gives false. Only the alert id, client alert type
	 * and symbol-count rules add errors. The JEXL, fire-limit, alert-on, active-flag and scheme
	 * checks only print a message and do not change the result.
	 */
	private static boolean isAlertOKToSend (final OEMessage message,
													final List<String> errors) {
		if (errors == null) {
			StringOut.println ("Alert validation code requires a non-null list for error messages");
			return false;
		}
		// Cleared first so a reused list reports only this run's problems.
		errors.clear ();

		// check the alert id
		if (message.getString (49186) != null) {
			final String id = message.getString (49186);

			// A template-looking id only prints a warning and does not block sending.
			if (id.contains ("TEMPLATE")) {
				StringOut.println ("Warning: The alert id is a template id!!!");
			}

			if (message.findField (49281) != null) {
				// Client type 1 needs group field 49292 and exactly one symbol field 19. Type 2
				// checks symbols only when field 49194 is 1. Other values add no errors. Example:
				// a type 1 alert with two field-19 entries gets "Basic alerts can only have one
				// symbol... with 2 symbols." and the method returns false.
				final int clientTypeID = message.getLong (49281).getInteger ();
				if (clientTypeID == 1) {
					// BASIC alert

					// check the group id
					if (message.findField (49292) == null) {
						errors.add ("Basic alert is missing the group id");
					}

					// check the symbols
					final List<OEField> symbolFields = message.findFieldsList (19);
					if (symbolFields == null || symbolFields.isEmpty ()) {
						errors.add ("Basic alert is missing a symbol");
					}
					if (symbolFields != null && symbolFields.size () > 1) {
						errors.add ("Basic alerts can only have one symbol.  Trying to add a basic alert with " + symbolFields.size ()
										 + " symbols.");
					}
				}
				else if (clientTypeID == 2) {
					// CUSTOM

					OEFieldLong type = message.getLong(49194);
					// A missing field 49194 skips the symbol check for custom alerts.
					if (type != null && type.getInteger() == 1) {
						// check a symbol if SYMBOL type alert
						final List<OEField> symbolFields = message.findFieldsList (19);
						if (symbolFields == null || symbolFields.isEmpty ()) {
							errors.add ("Custom symbol alert is missing a symbol");
						}
						// fail if more than one custom symbol alert
						if (symbolFields != null && symbolFields.size () > 1) {
							errors.add ("Custom symbol alert can only have one symbol.  Trying to add a custom alert with "+ symbolFields.size () +" symbols."); 
						}

					}
				}
			}
			else {
				errors.add ("ADD ALERT ERROR: Missing the client alert type");
			}
		}
		else {
			errors.add ("ADD ALERT ERROR: Missing the alert id");
		}
		// check the jexl expression
		if (message.getString (49198) == null) {
			StringOut.println ("ADD ALERT ERROR: Missing the JEXL expression");
		}

		// check max fires and minimum fire interval
		final OEField maxFiresField = message.findField (49200);
		final OEField minimumFireIntervalField = message.findField (49201);
		// Logged only when both are absent; either one on its own is accepted.
		if (maxFiresField == null && minimumFireIntervalField == null) {
			StringOut.println ("ADD ALERT ERROR: Max fires and Minimun Fire Interval fields are missing");
		}

		// make sure alert on is here
		final OEField alertOnField = message.findField (49194);
		if (alertOnField == null) {
			StringOut.println ("ADD ALERT ERROR: Missing alert on id");
		}
		else {
			// get the alert on value
			final int alertOnID = message.getLong (49194).getDataAsInt ();
			if (alertOnID == 1) {
				// get the list of symbols
				final List<OEField> symbolFieldList = message.findFieldsList (19);
				if (symbolFieldList == null || symbolFieldList.isEmpty ()) {
					StringOut.println ("ADD ALERT ERROR: Symbol fields are missing a symbol");
				}
			}
		}

		// check the alert active flag
		final OEField activeField = message.findField (49199);
		if (activeField == null) {
			StringOut.println ("ADD ALERT ERROR: Active field is missing");
		}

		// check for multiple scheme fields
		final List<OEField> fieldList = message.findFieldsList (49280);
		if (fieldList != null && fieldList.size () > 1) {
			StringOut.println ("ALERT OE MESSAGE ERROR: Found multiple scheme fields");
		}

		// True exactly when no error strings were collected.
		return errors.size () <= 0 ? true : false;
	}

	private static void dumpErrors (final List<String> errors) {
		errors.forEach (StringOut::println);
	}

	/**
	 * Sends the request unconditionally and always returns true; the result carries no information
	 * about the server.
	 */
	public static boolean sendGetFlags () {
		// handle send debug
		if (VERBOSE) {
			StringOut.println ("Sending ALERT_GET_FLAGS");
		}

		// create message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49248);

		// append authentication info
		appendAuthenticationInfo (oeMessage);

		// send it out
		OEServerConnection.sendMessage (oeMessage, 1028);

		return true;
	}

	/**
	 * Each given field is put into the message after the authentication fields. With no arguments,
	 * only the authentication fields are sent. The dump here is gated by VERBOSE rather than
	 * debugOEMessages.
	 */
	public static boolean sendSetFlags (final OEField... flag) {
		// handle send debug
		if (VERBOSE) {
			StringOut.println ("Sending ALERT_SET_FLAGS");
		}

		// create message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49249);

		// append authentication info
		appendAuthenticationInfo (oeMessage);

		// add the flag field
		for (final OEField fl : flag) {
			oeMessage.replaceField (fl);
		}
		
		// handle debug
		if (VERBOSE) {
			StringOut.println (oeMessage.toString (2));
		}

		// send it
		OEServerConnection.sendMessage (oeMessage, 1028);

		return true;
	}

	/**
	 * On failed validation, each error is printed, false is returned and nothing is sent. On
	 * success, the definition's fields go out in a message of type 49159.
	 */
	public static boolean sendAddAlert (final OEMessage alertDefinition) {
		// check debug
		if (VERBOSE) {
			StringOut.println ("sendAddAlert");
		}

		// validate the alert content
		final List<String> errors = new ArrayList<String> ();
		if (isAlertOKToSend (alertDefinition, errors)) {
			// build the message
			final OEMessage oeMessage = OEMessageFactory.createOEMessage (49159);
			// The definition is copied before appendAuthenticationInfo runs, so the user fields
			// are written last and field 65337 from the definition is removed.
			oeMessage.addAll (alertDefinition);
			appendAuthenticationInfo (oeMessage);

			// check debug
			if (debugOEMessages) {
				System.out.println (oeMessage.toString (2));
			}

			// send the message
			OEServerConnection.sendMessage (oeMessage, 1028);

			return true;
		}
		else {
			dumpErrors (errors);
		}

		return false;
	}

	/**
	 * Follows the same validate, copy, authenticate order as sendAddAlert, using the alert's own
	 * message and message type 49162.
	 */
	public static boolean sendModifyAlert (final Alert alert) {
		if (VERBOSE) {
			StringOut.println ("Sending modify alert");
		}

		final List<String> errors = new ArrayList<String> ();
		if (isAlertOKToSend (alert.getMessage (), errors)) {
			// build the request
			final OEMessage oeMessage = OEMessageFactory.createOEMessage (49162);
			oeMessage.addAll (alert.getMessage ());
			appendAuthenticationInfo (oeMessage);

			// check debug
			if (debugOEMessages) {
				System.out.println (oeMessage.toString (2));
			}

			// send it
			OEServerConnection.sendMessage (oeMessage, 1028);

			return true;
		}
		else {
			dumpErrors (errors);
		}

		return false;
	}

	/**
	 * Sends the given id in field 49186 without any validation of the id.
	 */
	public static void sendDeleteAlert (final String alertID) {
		if (VERBOSE) {
			StringOut.println ("sendDeleteAlert");
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49160);
		oeMessage.addField (new OEFieldString (49186, alertID));
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendGetAlert (final String alertID) {
		// handle debug
		if (VERBOSE) {
			StringOut.println ("Sending get alert " + alertID);
		}

		// build the message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49163);
		appendAuthenticationInfo (oeMessage);
		oeMessage.setString (49186, alertID);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendGetAllAlerts () {
		if (VERBOSE) {
			StringOut.println ("Requesting Alert Definitions");
		}

		// create and send the message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49165);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Picks message type 49176 to activate or 49177 to deactivate, and also carries the flag in
	 * field 49199. A null or empty id only prints a warning and sends nothing.
	 */
	public static void sendAlertActive (final String alertID, final boolean active) {
		StringOut.println ("Setting alert " + alertID + " active state to " + active);

		if (alertID != null && !alertID.isEmpty ()) {
			OEMessage oeMessage = null;
			if (active) {
				oeMessage = OEMessageFactory.createOEMessage (49176);
			}
			else {
				oeMessage = OEMessageFactory.createOEMessage (49177);
			}
			appendAuthenticationInfo (oeMessage);
			oeMessage.setString (49186, alertID);
			oeMessage.setBoolean (49199, active);

			// check debug
			if (debugOEMessages) {
				System.out.println (oeMessage.toString (2));
			}

			// send the message
			OEServerConnection.sendMessage (oeMessage, 1028);
		}
		else {
			StringOut.println ("WARNING: Trying to set a null alert active");
		}
	}

	/**
	 * Unlike most senders, the trace line here prints regardless of VERBOSE.
	 */
	public static void sendStartAlerts () {
		StringOut.println ("Sending request to start alerts");
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49157);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendStopAlerts () {
		if (VERBOSE) {
			StringOut.println ("Send stop alerts call");
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49158);
		appendAuthenticationInfo (oeMessage);

		// check the debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendGetAlertTemplate (final String templateID) {
		// handle debug
		if (VERBOSE) {
			StringOut.println ("Sending get alert template " + templateID);
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49171);
		appendAuthenticationInfo (oeMessage);
		oeMessage.setString (49186, templateID);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send it
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Sends the same message type as sendGetAllTemplates but leaves AlertTemplateCollection
	 * untouched.
	 */
	public static void sendGetAlertTemplates () {
		// build the request
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49173);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the request
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * The trace line prints regardless of VERBOSE.
	 */
	public static void sendDeleteAlertTemplate (final String templateID) {
		// handle debug
		StringOut.println ("Sending delete alert template " + templateID);
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49169);
		appendAuthenticationInfo (oeMessage);
		oeMessage.setString (49186, templateID);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendDeleteAllTemplates () {
		if (VERBOSE) {
			StringOut.println ("Sending delete alert templates");
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49174);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendDeleteAllAlerts () {
		if (VERBOSE) {
			StringOut.println ("Sending delete alerts");
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49161);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Fills the same fields as sendCreateTemplate; only the message type differs (49170 here,
	 * 49168 there). The int values are written as long fields.
	 */
	public static void sendModifyTemplate (final String templateID, final String templateName, final String templateDescription,
													 final String jexlExpression, final String defaultClientCategory, final String message,
													 final int alertOnTypeID, final int maxFires, final int fireInterval, final String soundPath) {
		// send the request
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49170);
		appendAuthenticationInfo (oeMessage);
		oeMessage.setString (49186, templateID);
		oeMessage.setString (49187, templateName);
		oeMessage.setString (49188, templateDescription);
		oeMessage.setString (49198, jexlExpression);
		oeMessage.setString (49197, message);
		oeMessage.setLong (49194, alertOnTypeID);
		oeMessage.setString (49293, defaultClientCategory);
		oeMessage.setLong (49200, maxFires);
		oeMessage.setLong (49201, fireInterval);
		oeMessage.setString (49295, soundPath);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * The template id goes in field 49186, the same field the alert senders use for an alert id.
	 */
	public static void sendCreateTemplate (final String templateID, final String templateName, final String templateDescription,
													 final String jexlExpression, final String defaultClientCategory, final String message,
													 final int alertOnTypeID, final int maxFires, final int fireInterval, final String soundPath) {
		// build the request
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49168);
		appendAuthenticationInfo (oeMessage);
		oeMessage.setString (49186, templateID);
		oeMessage.setString (49187, templateName);
		oeMessage.setString (49188, templateDescription);
		oeMessage.setString (49198, jexlExpression);
		oeMessage.setString (49197, message);
		oeMessage.setLong (49194, alertOnTypeID);
		oeMessage.setString (49293, defaultClientCategory);
		oeMessage.setLong (49200, maxFires);
		oeMessage.setLong (49201, fireInterval);
		oeMessage.setString (49295, soundPath);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void requestAlertDataDictionary () {
		// handle debug
		if (VERBOSE) {
			StringOut.println ("Requesting the alert data dictionary");
		}

		// create the request message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49152);
		appendAuthenticationInfo (oeMessage);

		// check debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the request
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Empties the shared AlertTemplateCollection before requesting, so the collection holds
	 * nothing until templates are loaded again.
	 */
	public static void sendGetAllTemplates () {
		if (VERBOSE) {
			StringOut.println ("Requesting Alert Templates");
		}

		// clear the template collection
		AlertTemplateCollection.instance ().clear ();

		// create and send the message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49173);
		appendAuthenticationInfo (oeMessage);

		// handle debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendIsAwayFromDesk (final boolean isAwayFromDesk) {
		if (VERBOSE) {
			StringOut.println ("Sending alert away from desk to " + isAwayFromDesk);
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49253);
		appendAuthenticationInfo (oeMessage);
		oeMessage.addField (new OEFieldBoolean (49213, isAwayFromDesk));

		// handle debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	public static void sendGetUserSettings () {
		if (VERBOSE) {
			StringOut.println ("Requesting user's alert settings");
		}
		// prepare message
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49250);

		// add user specific info
		appendAuthenticationInfo (oeMessage);

		// handle debug flag
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Returns without sending when the call stack contains an AlertSchemeCollection frame.
	 * Otherwise, the groups and schemes are serialized by AlertSettings.getJSONSettings into the
	 * single string field 49214 of message type 49251.
	 */
	public static void sendModifyUserSettings (final List<AlertContextGroup> groupList, final List<AlertScheme> schemeList) {
		if (isFromAlertCollection ()) {
			StringOut.println ("WARNING: Do not call this method from the AlertCollection.  Modify user settings was not sent.");
			return;
		}

		if (VERBOSE) {
			StringOut.println ("Sending Add/Modify alert user settings");
		}
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49251);

		appendAuthenticationInfo (oeMessage);
		final String blob = AlertSettings.getJSONSettings (groupList, schemeList);
		oeMessage.addField (new OEFieldString (49214, blob));

		// handle debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}

	/**
	 * Walks the current thread's stack trace and returns true at the first frame whose class name
	 * contains "AlertSchemeCollection" as a substring, so nested or longer class names match too.
	 * Building the stack trace makes each call relatively costly.
	 */
	private static boolean isFromAlertCollection () {
		boolean isHit = false;
		final StackTraceElement[] elements = Thread.currentThread ().getStackTrace ();

		for (final StackTraceElement element : elements) {
			if (element.getClassName ().contains ("AlertSchemeCollection")) {
				isHit = true;
				break;
			}
		}

		return isHit;
	}

	/**
	 * Uses the same message type and field as sendModifyUserSettings, with an empty string, and
	 * skips the caller check.
	 */
	public static void sendEmptyUserSettings () {
		StringOut.println ("Sending an empty alert user settings");
		final OEMessage oeMessage = OEMessageFactory.createOEMessage (49251);

		appendAuthenticationInfo (oeMessage);
		oeMessage.addField (new OEFieldString (49214, ""));

		// handle debug
		if (debugOEMessages) {
			System.out.println (oeMessage.toString (2));
		}

		// send the message
		OEServerConnection.sendMessage (oeMessage, 1028);
	}
}
