package com.rentazo.updater.lightweight;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mutable wrapper around a key value pair.  Instantiate directly or 
 * use the factory method.
 * 
 *
 */
public class UpdaterMessage {
    private static Logger logger = LoggerFactory.getLogger(UpdaterMessage.class);
    /**
     * Used only for parsing; setJSONString builds its own mapper on every call.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    public static final String TYPE_NAME = "type";
    public static final String PAYLOAD_NAME = "payload";

    private UpdaterMessageInfo type = null;
	private Object payload = null;
	private String jsonString = null;
    
    public UpdaterMessage() {
    }

    public UpdaterMessage(UpdaterMessageInfo type, Object payload) {
		this.type = type;
		this.payload = payload;
        // The JSON is built once, here. setType and setPayload do not refresh it, so getJSONString
        // and toString can show old values while equals and hashCode use the new ones.
        setJSONString(this.type, this.payload);

    }
    
    
	/**
	 * The payload is declared Object, so Jackson yields maps, lists, strings or numbers rather
	 * than the sender's class. equals against a message built from another payload type can
	 * therefore be false.
	 */
	public static UpdaterMessage newInstance(String newJSONString) throws IOException {
		UpdaterMessage newMessage = objectMapper.readValue(newJSONString, UpdaterMessage.class);
		// The rebuilt text is a re-serialization, so its spacing and key order may differ from
		// newJSONString.
		if ( newMessage.jsonString == null)
		{
			newMessage.setJSONString(newMessage.getType(), newMessage.getPayload());
		}
		
		return newMessage;
	}
	
	public UpdaterMessageInfo getType()
	{
		return this.type;
	}
	
	public void setType(UpdaterMessageInfo type)
	{
		this.type = type;
	}
	
	public Object getPayload()
	{
		return this.payload;
	}
	
	public void setPayload(Object payload)
	{
		this.payload = payload;
	}
	
	private void setJSONString(UpdaterMessageInfo type, Object payload)
	{
		Map<String, Object> messageMap = new LinkedHashMap<String, Object>(); //LinkedHashMap because order matters.
		// Enums serialize by name, for example {"type":"PING_UPDATER","payload":"mutton"}.
		messageMap.put(TYPE_NAME, type);
		messageMap.put(PAYLOAD_NAME, payload);
		
		ObjectMapper mapper = new ObjectMapper();		
		try {
			jsonString = mapper.writeValueAsString(messageMap);
		} catch (JsonProcessingException e) {
			logger.error("Unable to create JSON string: ", e);
		}
	}
	
	public String getJSONString()
	{
        if (jsonString == null)
        {
            setJSONString(type, payload);
        }
		return jsonString;
	}
	
    /**
     * {@inheritDoc} from {@link Object#toString()}<p>
     * @return string representation.
     */
    public String toString() {
        // This returns the field directly, so it is null for a message built with the no-arg
        // constructor until getJSONString is called.
        return jsonString;
    }

    /**
     * {@inheritDoc} from {@link Object#hashCode()}
     */
    public int hashCode() {
        // Only type and payload take part in hashing and equality; jsonString is ignored.
        return Objects.hash(type, payload);
    }

    /**
     * {@inheritDoc} from {@link Object#equals(Object)}<p>
     * @param obj Object to compare
     * @return true if type and payload are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UpdaterMessage other = (UpdaterMessage) obj;
        return Objects.equals(this.type, other.type) && Objects.equals(this.payload, other.payload);
    }

    /**
     * Obtain a message with the given type and payload.
     *  
     * @param type - The type of message to obtain
     * @param payload -  The non-null payload associated with this message
     * @return a properly initialized message with the given type and payload.
     */
    public static UpdaterMessage obtain(UpdaterMessageInfo type, Object payload) {
        // Unlike the constructor, this rejects a null payload with NullPointerException.
        return new UpdaterMessage(type, Objects.requireNonNull(payload));
    }
}
