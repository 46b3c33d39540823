/*
 * Exposes a wrapped context for reading and keeps new variables in a private MapContext. get
 * prefers the wrapped value and falls back to the local one when that is null. set stores only
 * names the wrapped context lacks and throws UnsupportedOperationException for the rest.
 */
package com.rentazo.fa.data;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.MapContext;

public class CustomFieldReadOnlyContext implements JexlContext {
	private final JexlContext wrapped;
	private final JexlContext variables = new MapContext();

	public CustomFieldReadOnlyContext(JexlContext context) {
		wrapped = context;
	}
	
	@Override
	public Object get(String name) {
		Object value = wrapped.get(name);
		if(value == null) {
			value = variables.get(name);
		}
		return value;
	}

	@Override
	public boolean has(String name) {
		return wrapped.has(name) || variables.has(name);
	}

	@Override
	public void set(String name, Object value) {
		if(!wrapped.has(name)) {
			variables.set(name, value);
		} else {
	        throw new UnsupportedOperationException(getClass().getName()
	                                              + ": cannot write to \""
	                                              + name + "\" field.");
		}
	}
}
