/*
 * Shows one selected order entry as a strip of labels: an upper-cased ID, the side, then price,
 * display price and original quantity, each value preceded by a localized title. The constructor
 * chooses the arrangement once through viewType, either one row or two rows.
 * setCurrentSelectedOrder stores the entry and then fills every label and the panel tooltip inside
 * an InvokeLater task, blanking them all when the entry is null. setFont restyles all eight labels
 * and lays out the parent container again, since new label sizes change the panel's preferred
 * size.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MMSpinnerKeyOrderSummary extends JPanel {

    /**
     * The three title strings below are read from this bundle once, when the class is initialized,
     * so each later entry reuses the same captions.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String PRICE_STRING = theStringBundle.getString("MMSKOS_Price");
    private static final String DISPLAYPRICE_STRING = theStringBundle.getString("MMSKOS_DisplayPrice");
    private static final String ORIGINAL_QTY_STRING = theStringBundle.getString("MMSKOS_OriginalQty");
    private static final String SPACE_STRING = " ";

	/**
	 * Width in pixels of each horizontal strut placed between label groups.
	 */
	private static final int SPACE_BETWEEN = 10;
	/**
	 * Every label starts as a single space rather than empty text, so the strip keeps a line's
	 * height before any order is shown.
	 */
	private JLabel userLabel = new JLabel(" ");
	private JLabel sideLabel = new JLabel(" ");
	private JLabel priceLabel = new JLabel(" ");
	private JLabel displayPriceLabel = new JLabel(" ");
	private JLabel originalQtyLabel = new JLabel(" ");

	private JLabel priceTitle = new JLabel(" ");
	private JLabel displayPriceTitle = new JLabel(" ");
	private JLabel originalQtyTitle = new JLabel(" ");

	/**
	 * Last entry passed to setCurrentSelectedOrder; null means nothing is selected and all labels
	 * show blanks.
	 */
	private OEMontageEntry currentSelectedOrder;
	/**
	 * 0 selects the single-row layout and any other value the two-row layout; only the second
	 * constructor changes it, before addComponents reads it.
	 */
	private int viewType = 0;
	
	public MMSpinnerKeyOrderSummary () {
		super() ;
		addComponents();
	}
	
	/**
	 * viewType must be assigned before addComponents runs, because the layout is chosen there only
	 * once and never rebuilt.
	 */
	public MMSpinnerKeyOrderSummary (int viewType) {
		super() ;
		this.viewType = viewType;
		addComponents();
	}
	
	private void addComponents () {
		JPanel topPanel;
		JPanel btmPanel;
		BoxLayout topBoxLayout;
		BoxLayout btmBoxLayout;

		// Titles are right-aligned so each caption sits against the value label that follows it.
		priceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		displayPriceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		originalQtyTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		if (viewType == 0)
		{
			topPanel = new JPanel() ;
			topBoxLayout = new BoxLayout(topPanel, BoxLayout.X_AXIS);
			topPanel.setLayout(topBoxLayout);
			topPanel.setOpaque(false);
			topPanel.add(userLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(sideLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(priceTitle);
			topPanel.add(priceLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(displayPriceTitle);
			topPanel.add(displayPriceLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(originalQtyTitle);
			topPanel.add(originalQtyLabel);
			/*Layout:
			* | userLabel sideLabel priceTitle priceLabel displayPriceTitle displayPriceLabel
			*   originalQtyTitle originalQtyLabel
			*/
			setLayout(new FormLayout("center:default:grow", "default"));
			// One growing column with centre alignment keeps the whole strip centred within the
			// panel's width.
			add (topPanel, "1,1");
			
		} else {   // tabular of 2 rows
			// Two-row form: ID, side and price go in the top panel; display price and original
			// quantity go in the bottom panel.
			topPanel = new JPanel() ;
			topBoxLayout = new BoxLayout(topPanel, BoxLayout.X_AXIS);
			topPanel.setLayout(topBoxLayout);
			topPanel.setOpaque(false);
			btmPanel = new JPanel() ;
			btmBoxLayout = new BoxLayout(btmPanel, BoxLayout.X_AXIS);
			btmPanel.setLayout(btmBoxLayout);
			btmPanel.setOpaque(false);
			
			topPanel.add(userLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(sideLabel);
			topPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			topPanel.add(priceTitle);
			topPanel.add(priceLabel);
			
			btmPanel.add(displayPriceTitle);
			btmPanel.add(displayPriceLabel);
			btmPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN));
			btmPanel.add(originalQtyTitle);
			btmPanel.add(originalQtyLabel);
			
			// Two default-height rows share one centred column; "1,2" places the bottom panel at
			// column 1, row 2.
			setLayout(new FormLayout("center:default:grow", "default, default"));
			add (topPanel, "1,1");
			add (btmPanel, "1,2");
		}
	}
	
	/**
	 * JPanel's constructor can call setFont while installing look-and-feel defaults, before the
	 * label fields are initialized, so the null check skips that early call.
	 */
	public void setFont (Font inFont) {
		if ( sideLabel != null) {
			userLabel.setFont(inFont);
			sideLabel.setFont(inFont);
			priceLabel.setFont(inFont);
			displayPriceLabel.setFont(inFont);
			originalQtyLabel.setFont(inFont);
			priceTitle.setFont(inFont);
			displayPriceTitle.setFont(inFont);
			originalQtyTitle.setFont(inFont);
			// Invalidating then validating the parent re-lays out at once to fit the labels' new
			// sizes.
			Container parent = this.getParent();
			if (parent != null) {
				parent.invalidate();
				parent.validate();
			}
		}
	}
    
    public OEMontageEntry getCurrentSelectedOrder() {
		return currentSelectedOrder;
    }

    /**
     * The field is set immediately so the getter reflects the new entry at once. The task captures
     * this call's parameter, which shadows the field, so each task shows the entry passed to its
     * own call.
     */
    public void setCurrentSelectedOrder(OEMontageEntry currentSelectedOrder) {
		this.currentSelectedOrder = currentSelectedOrder;

		new InvokeLater ()
		{
			public void run()
		    {
				if(currentSelectedOrder!=null) {
				    String unSelectedID = SPACE_STRING;

				    // A missing ID shows as a single space; an ID such as "ab1" is shown as "AB1".
				    if (currentSelectedOrder.getUnSelectedID() != null) {
				        unSelectedID = currentSelectedOrder.getUnSelectedID().toUpperCase();
				    }
					
					// Captions are set only while an entry is shown, so an empty summary shows no
					// titles either.
					priceTitle.setText(PRICE_STRING + SPACE_STRING);
					displayPriceTitle.setText(DISPLAYPRICE_STRING + SPACE_STRING);
					originalQtyTitle.setText(ORIGINAL_QTY_STRING + SPACE_STRING);

					userLabel.setText(unSelectedID);
					sideLabel.setText(currentSelectedOrder.getSideString());
					priceLabel.setText(currentSelectedOrder.getPriceString());
					displayPriceLabel.setText(currentSelectedOrder.getDisplayPriceString());
					originalQtyLabel.setText(currentSelectedOrder.getOriginalSizeString());
					// The tooltip joins the ID, side and each caption with its value, separated by
					// single spaces, in the same order as the labels.
					setToolTipText(unSelectedID + SPACE_STRING + currentSelectedOrder.getSideString() + SPACE_STRING +
					        PRICE_STRING + SPACE_STRING + currentSelectedOrder.getPriceString() + SPACE_STRING +
					        DISPLAYPRICE_STRING + SPACE_STRING + currentSelectedOrder.getDisplayPriceString() + SPACE_STRING +
					        ORIGINAL_QTY_STRING + SPACE_STRING + currentSelectedOrder.getOriginalSizeString());
				}
				else
				{
					priceTitle.setText(SPACE_STRING);
					displayPriceTitle.setText(SPACE_STRING);
					originalQtyTitle.setText(SPACE_STRING);
					userLabel.setText(SPACE_STRING);
					sideLabel.setText(SPACE_STRING);
					priceLabel.setText(SPACE_STRING);
					displayPriceLabel.setText(SPACE_STRING);
					originalQtyLabel.setText(SPACE_STRING);
					// A null tooltip text removes the tooltip for the blank summary.
					setToolTipText(null);
				}
		    }
		}.invoke();
    }
}
