package com.rentazo.fa.view.html;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.view.JSONErrorMessageObject;

public class HtmlMessageBusObject {
	public String type;
	public Object payload;
	@JsonIgnore
	public String payloadAsString; //set in json receive handler when payload is String or can be converted back to json String
	public JSONErrorMessageObject error;
}//end HtmlMessageBusObject
