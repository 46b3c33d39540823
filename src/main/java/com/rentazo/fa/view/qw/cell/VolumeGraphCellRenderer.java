package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.ProfileVolumeAD;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.List;

public class VolumeGraphCellRenderer extends QuoteTableCellRenderer{

	private Insets performanceInsets = new Insets(0,0,0,0); // allocate only once

	@Override
	String getCellText() {
		return null;
	}
	
	/**
	 * Paints the average volume profile as a bar graph.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		super.paintComponent(g2d);

		Color foreground;
		if (null != theCellObject && theCellObject instanceof ProfileVolumeAD) {

			foreground = computeForegroundColor();
			
			ProfileVolumeAD profileVol = (ProfileVolumeAD) theCellObject;
			List<Long> volumes = profileVol.getAverageVolumeList();
			if (null != volumes && !volumes.isEmpty()) {

				// determine usable height and width, avoiding all insets
				Insets insets = getInsets(performanceInsets);
				int insetLR = insets.left + insets.right;
				int barCount = volumes.size();

				// used doubles to help round, instead of losing pixels due to truncation
				double barWidthDbl = (double) (getWidth() - 2 - insetLR) / barCount;
				
				// determine maximum volume to scale the bars against
				long max = profileVol.getMaxVolume(volumes);
				int x1 = insets.left + 1; // start 1 right of the border
				int x2 = x1; // initialize both ends of the bar to the same point.
				int y2 = getHeight() - insets.bottom - 1; // all bars will start here 
				int availHeight = getHeight() - insets.top - insets.bottom;
				int barIndex = 0;

				for (Long volumeBar : volumes) {
					double percent = volumeBar.doubleValue() / max;
					
					// +0.49 to make the rounding closer to round().
					// calculate the height scaled to the frame
					int barHeight = (int) ((availHeight * percent) + 0.49);
					if (barHeight > availHeight){
						barHeight = availHeight; // avoid out of bounds
					}
					if (barHeight < 1 && volumeBar != 0) {
						// ensure very small non zero values are visible.
						barHeight = 1;
					}
					g2d.setColor(foreground);
					x1 = x2;
					barIndex++;
					// Each right edge comes from the running index times the double width so
					// rounding never accumulates; e.g. a width of 9.5 gives edges 9, 19 and 28
					// pixels right of the start point.
					x2 = insets.left + 1 + (int) ((barIndex * barWidthDbl) + 0.49);
					if (x2 < x1) {
						x2 = x1;
					}
					if (barHeight > 0) {
						int barWidth = x2 - x1;
						if (barHeight == 1 && volumeBar != 0) {
							// minimal bar draws a line
							g2d.drawLine(x1, y2, x2, y2);
						} else {
							// draw the bar's rectangle, y2 is fixed start point
							int y1 = y2 - barHeight + 1;
							// Half transparent fill, then opacity is restored for the outline and
							// any later painting.
							g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							g2d.fillRect(x1, y1, barWidth, barHeight);
							g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
							// drawRect covers height + 1 rows, so barHeight - 1 makes the outline
							// match the fill.
							g2d.drawRect(x1, y1, barWidth, barHeight - 1);
						}
					}
				}
			}
		}
	}
}
