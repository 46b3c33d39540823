/*
 * File-dialog filter that accepts wav files, matching the suffix case-insensitively.
 */
package com.rentazo.fa.view.filefilters;

public class WaveAudioFileFilter extends CustomFilter {

	public WaveAudioFileFilter()
	{
		// The dialog shows "(Audio File) (*.wav)" because getDescription appends the extension.
		super("wav", "(Audio File)");
	}
}
