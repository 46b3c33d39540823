package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class QWOptionAction extends ViewAction {


	/** Reference back to the QWView this action operates on */
	protected QWView qwParentView = null;	

	public QWOptionAction() {
		super();
	}
	
	/**
	 * Presets the view so actionPerformed skips the lookup from the event source.
	 */
	public void setQWParentView(QWView qwView) {
		qwParentView = qwView;
	}
	
	protected QWView findQWParentView(ActionEvent e) {
		QWView qwView = null;
		Object source  = e.getSource();
		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
			if (toolBar != null) {
				View parentView = toolBar.getParentView();
				if (parentView instanceof QWView) {
					qwView = (QWView)parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem)source;
			View parentView = menuItem.getParentView();
			if (parentView instanceof QWView) {
				qwView = (QWView)parentView;
			}
		} 
		return qwView;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Event came from the options menu or toolbar. If
		// we don't yet have a reference to the QW of this event, get it now.
		if (qwParentView == null) {
			// Once found, the view is cached and later events reuse it whatever their source.
			qwParentView = findQWParentView(e);
		}
		if (qwParentView != null) {
			QWView qwView = qwParentView;
			AutoExport autoExport = qwView.getTable().getAutoExport();
			LogView logView = qwView.getLogView();
			// Auto export is paused while the panel is open, and resumed below whether the user
			// confirms or cancels.
			autoExport.stopAutoExport();
			QWOptionsDialogGlassPanel dialog =
				new QWOptionsDialogGlassPanel(View.getParentILFrame(qwView).getFrame(), qwView, logView,
										qwView.getNumOfRows(), qwView.getAutocycleSeconds(),
				// Use the current font from the quote window,
				// not the one from the MID frame associated with the quote window.
										qwView.getFont(),
										// The view itself previews color scheme changes.
										qwView.getCurrentColorScheme(), qwView, qwView.getViewOptions(), autoExport );
			
		
			SettingsDialog aDialog = new SettingsDialog(qwView.getParentILFrame().getJFrame(), qwView.getParentILFrame().getContentPane(), 
					dialog);

			// The chosen settings are read as soon as this returns.
			aDialog.setVisible(true);
			
			// Apply the chosen settings.
			if (dialog.getOkButtonClicked()) {
				Font outFont = dialog.getSelectedFont();
				ColorScheme colorScheme = dialog.getSelectedColorScheme();
				int newNumOfRows = dialog.getNumOfRows();
				int oldNumOfRows = qwView.getNumOfRows();
				// Symbols are reset only when the row count grows, and before the new count is
				// set; an equal or smaller count keeps them.
				if (newNumOfRows > oldNumOfRows) {
					qwView.resetSymbols();
				}
				qwView.setNumOfRows(newNumOfRows);
				qwView.setAutocycleSeconds(dialog.getAutocycleSeconds());
				qwView.setFont(outFont);
				qwView.setCurrentColorScheme(colorScheme);
				qwView.setViewOptions(dialog.getViewOptions());
				
				// The local filter table gets the same scheme and font as the view.
				qwView.getLocalFilterTable().setCurrentColorScheme(colorScheme);
				qwView.getLocalFilterTable().setTableFont(outFont);

				// Update the Log window's font and colors as well.
			
				if (logView != null) {				
					logView.setTableFont(outFont);
					logView.setCurrentColorScheme(colorScheme);
				}
				
				if (dialog.isNewColumnNameSet()) {
					logView.getTableModel().setColumnNameList(dialog.getLogColumnNames());
				}
				
			}
			// Restart auto export only if it is turned on.
			if(autoExport.isOn())
	 		{	
	 			autoExport.startAutoExport();
	 		}
		}
		
	}

}
