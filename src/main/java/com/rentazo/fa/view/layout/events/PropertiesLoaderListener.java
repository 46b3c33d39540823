/*
 * Callback for code that wants the Properties object once a properties file has been loaded.
 */
package com.rentazo.fa.view.layout.events;

import java.util.Properties;

public interface PropertiesLoaderListener
{
   public void propertiesFileLoaded(Properties p);
}
