/*
 * A JPanel holding one read-only JTextArea that wraps at word boundaries, so long text wraps to
 * the panel's width instead of being clipped. The panel passes its colors, font, opacity,
 * focusability and mouse listeners on to the inner area, so callers treat the two as one
 * component. setText lays the panel out again after each change so its height follows the wrapped
 * text.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A Text Area that wraps at the words, rather than clipping off the end
 if the width is too small.
 */

public class NWrappingLabel extends JPanel
{
private final WrappingTextArea textArea;

//--------------------------------------------------------
public NWrappingLabel()
{
	// One column that fills its cell, starts at 100px and grows with spare width; the single row
	// takes the text area's preferred height.
	super(new FormLayout("fill:100px:grow", "default"));
	textArea = new WrappingTextArea();
	textArea.setFont( LAFSettings.getDialogFont() );
	add(textArea, "1,1");

	setOpaque(false);
	setFocusable(false);

	// Runs the relayout path once, so the empty label starts with a valid layout.
	setText("");
} // NWrappingLabel

//--------------------------------------------------------
public NWrappingLabel(String text)
{
	this();
	setText(text);
} // NWrappingLabel

//--------------------------------------------------------
public synchronized void addMouseListener(MouseListener l)
{
	if (l == null)
		return;

	// Registers the listener on both the text area and the panel, so clicks reach it whichever one
	// receives them.
	final Component comp = getComponent();
	if (comp == null)
		return;

	comp.addMouseListener(l);
	super.addMouseListener(l);
}

//--------------------------------------------------------
public synchronized void removeMouseListener(MouseListener l)
{
	if (l == null)
		return;

	final Component comp = getComponent();
	if (comp == null)
		return;

	comp.removeMouseListener(l);
	super.removeMouseListener(l);
}

//--------------------------------------------------------
public Component getComponent()
{
	return textArea;
} // getComponent

//--------------------------------------------------------
public void setText(String text)
{
	textArea.setText(text);
	// relayout so the wrapped text gets its new size
	textArea.invalidate();
	validate();
	repaint();
} // setText

//--------------------------------------------------------
public String getText()
{
	return textArea.getText();
}

//--------------------------------------------------------
public void setRows(int rows)
{
	textArea.setRows(rows);
}

//--------------------------------------------------------
public void setColumns(int columns)
{
	textArea.setColumns(columns);
}

//--------------------------------------------------------
public void setEnabled(boolean enabled)
{
	// Only the text area changes; the panel's own enabled state is left as it was.
	textArea.setEnabled(enabled);
} // setEnabled

//--------------------------------------------------------
public void setBackground(Color bg)
{
	super.setBackground(bg);
	// textArea is still null while the JPanel constructor runs and may call these overrides before
	// the field is set.
	if (textArea != null)
		textArea.setBackground(bg);
} // setBackground

//--------------------------------------------------------
public void setForeground(Color fg)
{
	super.setForeground(fg);
	if (textArea != null)
		textArea.setForeground(fg);
} // setForeground

//--------------------------------------------------------
public void setFont(Font font)
{
	super.setFont(font);
	if (textArea != null)
		textArea.setFont(font);
} // setFont

//--------------------------------------------------------
public void setOpaque(boolean isOpaque)
{
	super.setOpaque(isOpaque);
	if (textArea != null)
		textArea.setOpaque(isOpaque);
} // setOpaque

//--------------------------------------------------------
public void setFocusable(boolean focusable)
{
	super.setFocusable(focusable);
	if (textArea != null)
		textArea.setFocusable(focusable);
} // setFocusable

//--------------------------------------------------------

private class WrappingTextArea extends JTextArea
{
/**
 * Font rendering hints from the desktop; null when the toolkit offers none.
 */
private Map desktopHints;

//--------------------------------------------------------
public WrappingTextArea()
{
	// super calls set the text area's own properties directly, bypassing anything the outer panel
	// forwards.
	super.setLineWrap(true);
	super.setWrapStyleWord(true);
	super.setEditable(false);

	// ensure the label base is "invisible" and its encapsulating panel defines
	// transparency, font/color, etc.
    super.setOpaque(false);
	super.setFocusable(false);
	super.setBorder(BorderFactory.createEmptyBorder());
	
	Toolkit tk = Toolkit.getDefaultToolkit();
	desktopHints = (Map)(tk.getDesktopProperty("awt.font.desktophints") );
	if (LAFSettings.isNimbusLookAndFeel())
	{
		// Copies the panel color with blue moved by one and alpha 0, fully transparent: blue 200
		// becomes 199, blue 0 becomes 1.
		Color color = LAFSettings.getPanelBgColor();
		int blue = color.getBlue();
		if (blue > 0)
			blue--;
		else
			blue++;
		setBackground( new Color( color.getRed(), color.getGreen(), blue, 0) );
		setForeground( LAFSettings.getLabelFgColor() );
	}
} // WrappingTextArea


public void paint(Graphics g)
{
	Graphics2D g2 = (Graphics2D)g;
	// Applies the desktop hints to the graphics before painting, so the text uses the desktop's
	// font rendering settings.
	if (desktopHints != null)
		g2.addRenderingHints(desktopHints);
	super.paint(g);
}


} // WrappingTextArea

} // NWrappingLabel
