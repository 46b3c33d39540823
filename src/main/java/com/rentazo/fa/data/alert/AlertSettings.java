/*
 * Parses alert scheme settings from JSON text into AlertScheme objects and passes the whole list
 * to the AlertSchemeCollection singleton, and turns a list of schemes back into JSON text. Both
 * directions share that singleton's default scheme key. Parsing reads each scheme's fields and
 * optional sections in turn, filling gaps left by older files, such as a missing level or link.
 * Writing uses Jackson's streaming generator in the same field layout the parser expects, so its
 * output can be read back.
 */
package com.rentazo.fa.data.alert;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * <p>This class reads and writes the alert scheme settings as JSON.
 * It parses the alerts settings file on load.
 */
public class AlertSettings {
	private static final String SOUND_PATH_KEY = "sound.file.path";

	/**
	 * Parse the json settings
	 * @param jsonAlertsSettingsFileData json settings file
	 */
	public static void parseJSONSettings(String jsonAlertsSettingsFileData) {
		StringOut.println(jsonAlertsSettingsFileData);
		// Declared outside the try so that schemes parsed before an exception are still handed on
		// at the end; a failure part-way keeps the earlier schemes and drops the rest.
		List<AlertScheme> schemes = new ArrayList<AlertScheme>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(jsonAlertsSettingsFileData);

			// defaultSchemeKey
			JsonNode defaultSchemeKeyNode = rootNode.get("defaultSchemeKey");
			// When the field is absent, the collection's current default key is left as it was.
			if ( defaultSchemeKeyNode != null ) {
				AlertSchemeCollection.instance().setDefaultAlertScheme(defaultSchemeKeyNode.asText());
			}

			// schemes
			JsonNode schemeNodes = rootNode.path("schemes");
			// path() gives a missing node rather than null, so an absent "schemes" field loops
			// zero times and yields an empty list.
			for (JsonNode node : schemeNodes) {
				AlertScheme scheme = new AlertScheme();

				// These five fields are required: get() returns null for a missing one, and the
				// NullPointerException lands in the generic catch, ending the loop.
				String name = node.get("name").asText();
				String key = node.get("key").asText();
				boolean isSystem = node.get("isSystem").asBoolean();
				long timestamp = node.get("timestamp").asLong();
				boolean mustAcknowledgeAlert = node.get("mustAcknowledgeAlert").asBoolean();

				// added Link
				int linked = 0;
				// Files without "link" get 0.
				if ( node.get("link") != null ) {
					linked = node.get("link").asInt();
				}

				// AlertLevel for schemes defined before
				JsonNode levelNode = node.get("level");
				// Files without "level": for a system scheme the level is the number after the
				// last dash of the key, e.g. key "alert-2" gives index 5, suffix "2",
				// lookupLevel(2). A non-numeric suffix throws NumberFormatException and ends
				// parsing.
				if ( levelNode == null ) {
					// check if we can get the alert level from the key first
					if ( isSystem ) {
						int index = key.lastIndexOf("-");
						if ( index > -1 ) {
							String levelStr = key.substring(index+1);
							if ( levelStr != null && !levelStr.trim().isEmpty() ) {
								int level = Integer.parseInt(levelStr);
								scheme.setAlertLevel(AlertScheme.AlertLevel.lookupLevel(level));
							}
						}
					} else {
						// if not a system alert set to previous value in old layout files
						AlertScheme layoutScheme = AlertSchemeUtil.findSchemeFromName(name);
						if ( layoutScheme != null ) {
							scheme.setAlertLevel(layoutScheme.getAlertLevel());
						}
					}
				} else {
					// new alert level logic, get then set
					scheme.setAlertLevel(AlertScheme.AlertLevel.lookupLevel(levelNode.asInt()));
				}

				scheme.setName(name);
				scheme.setKey(key);
				scheme.setSystem(isSystem);
				scheme.setTimestamp(timestamp);
				scheme.setMustAcknowledegAlert(mustAcknowledgeAlert);
				scheme.setLinkedValue(linked);

				JsonNode logNode = node.get("log");
				// The "log" and "popup" objects are optional, but once present every field read
				// inside them is required.
				if ( logNode != null ) {
					// add log and flashLog to layout alert
					boolean flashRow = logNode.get("flashRow").asBoolean();
					String flashRowUntil = logNode.get("flashRowUntil").asText();
					int flashLogRowSeconds = logNode.get("flashRowSeconds").asInt();
					scheme.setFlashLogRow(flashRow);
					scheme.setFlashLogRowUntil(flashRowUntil);
					scheme.setFlashLogRowSeconds(flashLogRowSeconds);

					// add flash logWindow to layout alert
					boolean flashLogWindow = logNode.get("flashLogWindow").asBoolean();
					// Inside "log" the window keys are "flashUntil" and "flashUntilSeconds", the
					// same names the "popup" object uses for its own flash settings.
					String flashLogWindowUntil = logNode.get("flashUntil").asText();
					int flashLogWindowSeconds = logNode.get("flashUntilSeconds").asInt();
					scheme.setFlashLogWindow(flashLogWindow);
					scheme.setFlashLogWindowUntil(flashLogWindowUntil);
					scheme.setFlashLogWindowSeconds(flashLogWindowSeconds);
				}

				JsonNode popupNode = node.get("popup");
				if ( popupNode != null ) {
					// add summary to layout alert
					boolean isShowSummary = popupNode.get("showSummary").asBoolean();
					boolean isShowConfirmation = popupNode.get("showConfirmation").asBoolean();

					// Only the millisecond value is read; the "summarySeconds" field the writer
					// also emits is ignored here.
					int summaryMilliseconds = popupNode.get("summaryMilliseconds").asInt();

					scheme.setShowSummaryPopup(isShowSummary);
					scheme.setShowConfirmationPopup(isShowConfirmation);
					scheme.setSummaryPopupMsecs(summaryMilliseconds);

					// add flash popup to layout alert
					boolean isFlash = popupNode.get("flash").asBoolean();
					String flashUntil = popupNode.get("flashUntil").asText();
					int flashSeconds = popupNode.get("flashUntilSeconds").asInt();
					scheme.setFlashPopup(isFlash);
					scheme.setFlashPopupUntil(flashUntil);
					scheme.setFlashPopupSeconds(flashSeconds);
				}

				// add font, font foreground and background color
				String popupFont = node.get("popupFont").asText();
				// Colors are stored as packed ints from Color.getRGB(); new Color(int) ignores the
				// alpha byte, so every color read back is opaque.
				int popupFGColor = node.get("popupFGColor").asInt();
				int popupBGColor = node.get("popupBGColor").asInt();

				// add sound for timed layout alert
				JsonNode soundNode = node.get(SOUND_PATH_KEY);
				// No sound path is set when the key is absent.
				if ( soundNode != null ) {
					String soundFile = soundNode.asText();
					scheme.setSoundFilePath(soundFile);
				}
				// Font.decode reads the "name-STYLE-size" form written by getJSONSettings, e.g.
				// "Serif-BOLD-14".
				scheme.setPopupMsgFont(Font.decode(popupFont));
				scheme.setPopupMsgFgColor(new Color(popupFGColor));
				scheme.setPopupMsgBgColor(new Color(popupBGColor));

				JsonNode doEmailNode = node.get("doEmail");
				if ( doEmailNode != null ) {
					boolean doEmail = doEmailNode.asBoolean();
					scheme.setIsEmailSelected(doEmail);
				}

				// Absent "email" or "awayEmail" arrays give empty lists; both lists are applied
				// together below.
				List<String> emailList = new ArrayList<String>();
				JsonNode emailNodes = node.get("email");
				if ( emailNodes != null ) {
					for (JsonNode emailNode : emailNodes) {
						emailList.add(emailNode.asText());
					}
				}

				JsonNode doAwayEmaiNode = node.get("doAwayEmail");
				if ( doAwayEmaiNode != null ) {
					boolean doAwayEmail = doAwayEmaiNode.asBoolean();
					scheme.setIsAwayEmailSelected(doAwayEmail);
				}

				List<String> awayEmailList = new ArrayList<String>();
				JsonNode awayEmailNodes = node.get("awayEmail");
				if ( awayEmailNodes != null ) {
					for (JsonNode emailNode : awayEmailNodes) {
						awayEmailList.add(emailNode.asText());
					}
				}

				scheme.setEmailAlertLists(emailList, awayEmailList);

				StringOut.println("Alerts added scheme: "+scheme.getName());

				// add schemes to schemes Array List
				schemes.add(scheme);
			}
		} catch ( JsonParseException jpe ) {
			StringOut.printException(jpe);
		} catch ( IOException ioe ) {
			StringOut.printException(ioe);
		} catch ( Exception e ) {
			StringOut.printException(e);
		}

		if ( schemes != null ) {
			StringOut.println("Alerts added "+schemes.size()+" schemes");
		}

		// Reached even after a caught exception, so the collection is replaced with whatever was
		// parsed, possibly an empty list.
		AlertSchemeCollection.instance().updateAllSchemes(schemes);
	}

	private static boolean getBoolean(JsonNode node, String field, boolean defaultValue) {
		return Optional.ofNullable(node.get(field))
				.map(n -> n.asBoolean())
				.orElse(defaultValue);
	}

	private static List<String> getStringList(JsonNode node, String field) {
		return Streams.stream(getNodes(node, field))
				.flatMap(n -> Streams.stream(n))
				.map(n -> n.asText())
				.collect(Collectors.collectingAndThen(Collectors.toList(), list -> ImmutableList.copyOf(list)));
	}

	private static Optional<JsonNode> getNodes(JsonNode node, String field) {
		return Optional.ofNullable(node.get(field));
	}

	/**
	 * Exceptions are only printed; the method still returns the writer's contents, which may then
	 * be partial or empty.
	 */
	public static String getJSONSettings(List<AlertContextGroup> groups, List<AlertScheme> schemes) {
		StringWriter writer = new StringWriter();
		try {
			JsonFactory f = new JsonFactory();
			JsonGenerator g = f.createGenerator(writer)
					.useDefaultPrettyPrinter();

			g.writeStartObject();
			g.writeStringField("defaultSchemeKey", AlertSchemeCollection.instance().getDefaultAlertSchemeKey());
			g.writeArrayFieldStart("schemes");
			for ( AlertScheme scheme : schemes ) {
				g.writeStartObject();

				g.writeStringField("name", scheme.getName());
				g.writeStringField("key", scheme.getKey());
				// The level is always written, so files produced here take the explicit-level
				// branch when parsed.
				g.writeNumberField("level", scheme.getAlertLevel().getLevel());
				g.writeBooleanField("isSystem", scheme.isSystem());
				g.writeNumberField("timestamp", scheme.getTimestamp());
				g.writeBooleanField("mustAcknowledgeAlert", scheme.isMustAcknowledegAlert());

				// added Link
				g.writeNumberField("link", scheme.getLinkedValue());

				g.writeObjectFieldStart("log");
				g.writeBooleanField("flashRow", scheme.isFlashLogRow());
				g.writeStringField("flashRowUntil", scheme.getFlashLogRowUntil().getKey());
				g.writeNumberField("flashRowSeconds", scheme.getFlashLogRowSeconds());
				g.writeBooleanField("flashLogWindow", scheme.isFlashLogWindow());
				g.writeStringField("flashUntil", scheme.getFlashLogWindowUntil().getKey());
				g.writeNumberField("flashUntilSeconds", scheme.getFlashLogWindowSeconds());
				g.writeEndObject();

				g.writeObjectFieldStart("popup");
				g.writeBooleanField("showSummary", scheme.isShowSummaryPopup());
				g.writeBooleanField("showConfirmation", scheme.isShowConfirmationPopup());
				// Integer division: 2500 ms is written as 2 seconds.
				g.writeNumberField("summarySeconds", scheme.getSummaryPopupMsecs()/1000);
				g.writeNumberField("summaryMilliseconds", scheme.getSummaryPopupMsecs());
				g.writeBooleanField("flash", scheme.isFlashPopup());
				g.writeStringField("flashUntil", scheme.getFlashPopupUntil().getKey());
				g.writeNumberField("flashUntilSeconds", scheme.getFlashPopupSeconds());
				g.writeEndObject();

				Font popupFont = scheme.getPopupMsgFont();
				// A null font is written as an empty string.
				String popupFontStr = "";
				if ( popupFont != null ) {
					popupFontStr = popupFont.getFontName();
					// Example: a bold font named "Serif" at size 14 becomes "Serif-BOLD-14"; bold
					// plus italic adds no style token, giving "Serif-14".
					switch( popupFont.getStyle() ) {
					case Font.PLAIN:
						popupFontStr += "-PLAIN";
						break;
					case Font.BOLD:
						popupFontStr += "-BOLD";
						break;
					case Font.ITALIC:
						popupFontStr += "-ITALIC";
						break;
					case Font.BOLD|Font.ITALIC:
						// unsupported Font Style description
						break;
					}

					popupFontStr += ("-" + popupFont.getSize());
				}
				g.writeStringField("popupFont", popupFontStr);
				// getRGB() packs alpha into the top byte, so the stored int carries it even though
				// parsing drops it.
				g.writeNumberField("popupFGColor", scheme.getPopupMsgFgColor().getRGB());
				g.writeNumberField("popupBGColor", scheme.getPopupMsgBgColor().getRGB());
				g.writeStringField(SOUND_PATH_KEY, scheme.getSoundFilePath());

				g.writeBooleanField("doEmail", scheme.isEmailSelected());
				g.writeArrayFieldStart("email");
				for ( String email : scheme.getEmailAlertList() ) {
					g.writeString(email);
				}
				g.writeEndArray();

				g.writeBooleanField("doAwayEmail", scheme.isAwayEmailSelected());
				g.writeArrayFieldStart("awayEmail");
				for ( String email : scheme.getAwayEmailAlertList() ) {
					g.writeString(email);
				}

				g.writeEndArray();
				g.writeEndObject();
			}

			g.writeEndArray();
			g.writeEndObject();
			// Closing flushes the generator's buffered output into the writer; toString before
			// this could miss content.
			g.close();
		} catch (JsonGenerationException jge) {
			jge.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return writer.toString();
	}
}
