/*
 * A colored toggle button that can store the ToolBar it belongs to through NeboToolBarButton. The
 * icon constructor installs a round border that paints only in certain model states. The title
 * constructor installs no border of its own. The parent toolbar stays null until setParentToolBar
 * is called.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.ToolBar;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

public class NeboToggleButton extends NColoredToggleButton implements NeboToolBarButton
{
protected ToolBar parentToolBar = null;

@SuppressWarnings({"SuspiciousNameCombination"})
public NeboToggleButton(Icon icon)
{
	super(icon);
	final ColoredRoundBorder border = new ColoredRoundBorder()
	{
		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			// Components that are not AbstractButtons get no border at all.
			if (c instanceof AbstractButton)
			{
				final AbstractButton b = (AbstractButton) c;
				final ButtonModel model = b.getModel();
				// A selected button always returns here: its border shows when it has no selected
				// icon, or while rolled over if rollover is enabled.
				if (b.isSelected())
				{
					//When selected, paint the border only if there is no
					//selected icon, or while rolled over
					if (b.getSelectedIcon() == null || b.isRolloverEnabled() && model.isRollover())
						super.paintBorder(c, g, x, y, width, height);
					return;
				}
				// An unselected button shows its border only while rolled over (if rollover is
				// enabled) or while armed and pressed; at rest it has none.
				if (b.isSelected() || b.isRolloverEnabled() && model.isRollover() || model.isArmed() && model.isPressed())
					super.paintBorder(c, g, x, y, width, height);
			}
		}
	};
	setMyBorder(border);
}

public NeboToggleButton(String title)
{
	super(title);
}


public ToolBar getParentToolBar()
{
	return parentToolBar;
}

public void setParentToolBar(ToolBar parentToolBar)
{
	this.parentToolBar = parentToolBar;
}
}
