/*
 * Builds a Swing combo box of the settings-data types in SettingsDataUtil.SD_TYPES_MAP, showing
 * each as the key, two spaces and the mapped value in parentheses, in alphabetical order of that
 * text. The constructor can put an "All Settings" entry first and select it; otherwise it tries to
 * select the GENERAL_PREF_TYPE entry. getSelectedItem2 turns the selected display text back into a
 * bare key by cutting it at the first space.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SettingsDataCombo extends JComboBox<String> {

	public SettingsDataCombo() {
		this(false);
	}
	
	// --------------------------------------------------------------------------

	/**
	 * entries are sorted; with addAll an "All Settings" entry is put first and selected
	 */
	public SettingsDataCombo(final boolean addAll) {
		
		Set<String>  keySet   = SettingsDataUtil.SD_TYPES_MAP.keySet() ;
		
		final ArrayList<String> convertedKeyList = new ArrayList<String>(keySet.size()) ;
		// Each entry's text is built from its key and that key's map value, so the later sort
		// orders by key text first.
		keySet.forEach(key -> convertedKeyList.add(convertKeyToComboKey(key) ));
		
		Collections.sort(convertedKeyList);

		if ( addAll ) {
			
			// Added after sorting so it stays at index 0.
			convertedKeyList.add( 0, "All Settings");
		}
		
		this.setModel(new DefaultComboBoxModel<String>(convertedKeyList.toArray(new String[convertedKeyList.size()]))) ;

		setMaximumRowCount( 25 ) ;
		setName( "settings.data.combo" ) ;
		
		if ( addAll ) {
			
			setSelectedIndex( 0 );
		
		} else {
		
			final String key = convertKeyToComboKey( "GENERAL_PREF_TYPE" ) ;
			// If the map has no such key, the built text matches no entry and the model's initial
			// selection, its first entry, remains.
			setSelectedItem( key ) ;
		}
	}

	
	// --------------------------------------------------------------------------

	private String convertKeyToComboKey( final String key ) {
				
		return key + "  (" +  SettingsDataUtil.SD_TYPES_MAP.get( key ) + ")" ;
	}
	
	// --------------------------------------------------------------------------

	private String comboKeyToUnconvertedKey( final String comboKey ) {
		
		// An empty model gives a null selection, which becomes an empty string; for example "ABC
		// (Foo)" becomes "ABC" and "All Settings" becomes "All".
		String retval = comboKey == null ? "" : comboKey ;
		int index     = retval.indexOf( ' ' );
		
		if ( index != -1 ) {
			
			retval = retval.substring( 0, index );
		}
		return retval ;
	}
	
	// --------------------------------------------------------------------------

	public String getSelectedItem2() {
		
		String retval = (String)super.getSelectedItem() ;
		retval = comboKeyToUnconvertedKey( retval ) ;
		return retval ;
	}
	
}
