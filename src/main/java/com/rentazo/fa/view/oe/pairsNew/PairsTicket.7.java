package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptDataProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.util.ClickTradingData;
import java.awt.Color;
import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener,
							LinkedComponent, PairsConstants,
							LinkButtonChangedListener, ChangeListener {
	
	private CellConstraints cell = new CellConstraints();
	
	private PairsTicketPrefs prefs = null;
	
	private ActivationRulePanel activationRulePanel = null;

	private AlgoStrategyViewPairsXml algoStrategyView = null;
	
	/**
	 * Shows the three activation rules and the in-the-money state for the current setup or unwind
	 * mode.
	 */
	private static class ActivationRulePanel extends JPanel {
		
		private JScrollPane scrollpane = null;
		
		private PairsRuleLabel rule1Left = new PairsRuleLabel(true);
		private PairsRuleLabel rule1Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule1Right = new PairsRuleLabel(true);

		private PairsRuleLabel rule2Left = new PairsRuleLabel(true);
		private PairsRuleLabel rule2Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule2Right = new PairsRuleLabel(true);

		private PairsRuleLabel rule3Left = new PairsRuleLabel(false);
		private PairsRuleLabel rule3Oper = new PairsRuleLabel(true);
		private PairsRuleLabel rule3Right = new PairsRuleLabel(false);
		
		private InTheMoney inTheMoney1 = new InTheMoney();
		private InTheMoney inTheMoney2 = new InTheMoney(); //same entry is updated for both
		
		private MonitoredPair mPair = null;
		/**
		 * Defaults to setup, so the Buy rules show until setIsSetup is called.
		 */
		private boolean isSetup = true;
		
		public ActivationRulePanel() {
			 initPanels();
		}
		
		@Override
		public Dimension getPreferredSize() {
			// The vertical scrollbar is turned off, so only a horizontal bar can appear. One
			// scrollbar height plus a pixel is reserved so it never covers the rule rows. 20 is
			// used before the scroll pane exists.
			int scrollbarAdj = 20;
			if (scrollpane != null) {
				Dimension pref = scrollpane.getHorizontalScrollBar().getPreferredSize();
				scrollbarAdj = pref.height + 1;
			}
			Dimension pref = super.getPreferredSize();
			pref.height += scrollbarAdj;
			// The width is capped at 400 so long rules scroll sideways instead of widening the
			// ticket.
			if (pref.width > 400) {
				pref.width = 400;
			}
			return pref;
		}

		@Override
		public Dimension getMinimumSize() {
			// Reporting the preferred size as the minimum stops the layout from squeezing the rule
			// rows.
			return getPreferredSize();
		}
		
		public void updateStateForTicketType() {
		}
		
		public void dispose() {
		}
		
		private void initPanels() {
	        CellConstraints cell = new CellConstraints();

	        // The outer columns split the spare width 25/75, which pushes the three rule columns
	        // slightly left of centre.
	        String cols = "3dlu:grow(25), right:default, 5dlu, default, 5dlu, left:default, 3dlu:grow(75)";
	        String rows = "2dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 2dlu";
			JPanel rulePanel = new JPanel(new FormLayout(cols, rows));
			
			rulePanel.add(rule1Left, cell.xy(2, 2));
			rulePanel.add(rule1Oper, cell.xy(4, 2));
			rulePanel.add(rule1Right, cell.xy(6, 2));

			rulePanel.add(rule2Left, cell.xy(2, 4));
			rulePanel.add(rule2Oper, cell.xy(4, 4));
			rulePanel.add(rule2Right, cell.xy(6, 4));

			rulePanel.add(rule3Left, cell.xy(2, 6));
			rulePanel.add(rule3Oper, cell.xy(4, 6));
			rulePanel.add(rule3Right, cell.xy(6, 6));

			// The in-the-money label spans from the operator column to the right-hand padding.
			rulePanel.add(inTheMoney1, cell.xyw(4, 8, 4));
			
			scrollpane = new JScrollPane(rulePanel);
			scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollpane.setBorder(BorderFactory.createEmptyBorder());
			scrollpane.setViewportBorder(BorderFactory.createEmptyBorder());
			scrollpane.getViewport().setBackground(LAFSettings.getPanelBgColor());
	        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(scrollpane, cell.xy(1, 1));
			
			setBorder(ViewDefaults.getTitleBorder());
		}
	
		public void updateValues(PairsScriptDataProvider dataProvider) {
			rule1Left.updateValue(dataProvider);
			rule2Left.updateValue(dataProvider);
			rule3Left.updateValue(dataProvider);

			rule1Right.updateValue(dataProvider);
			rule2Right.updateValue(dataProvider);
			rule3Right.updateValue(dataProvider);
			
			//oper is same per panel
			if (dataProvider != null) {
				rule1Oper.updateValue(dataProvider);
				rule2Oper.updateValue(dataProvider);
				rule3Oper.updateValue(dataProvider);
			}
			
			//in the money is same for both types
			inTheMoney1.updateValue(dataProvider);
			inTheMoney2.updateValue(dataProvider);
			
			validate();
			repaint();
		}
		
		/**
		 * Both setters rebuild the rules, so the labels follow every change of mode or pair.
		 */
		public void setIsSetup(boolean isSetup) {
			this.isSetup = isSetup;
			updateFormulaRules();
		}
		
		public void loadFrom(MonitoredPair mPair) {
			this.mPair = mPair;
			updateFormulaRules();
		}

		public void setSpreadLimitParameter(ParameterT parameter) {
			if (parameter instanceof ParameterDecimalT) {
				ParameterDecimalT decimalParam = (ParameterDecimalT)parameter;
				Integer precision = decimalParam.getPrecision();
				Integer minPrecision = decimalParam.getMinPrecision();
				if (precision != null) {
					// The rule label shows one more decimal digit than the parameter's precision;
					// a precision of 4 allows 5 digits.
					rule3Left.maxDecimalDigits = precision + 1;
				}
				if (minPrecision != null) {
					rule3Left.minDecimalDigits = minPrecision;
				}
			}
		}
	
		/**
		 * Without a pair, or with a handler that is not a pairs handler, every rule is set to
		 * null. The rule names are still assigned for the current mode.
		 */
		private void updateFormulaRules() {

			String rule1L = null;
			String rule2L = null;
			String rule3L = null;
			
			String rule1R = null;
			String rule2R = null;
			String rule3R = null;
			
			String operatorRule = null;
			String inTheMoneyRule = null;
			
			if (mPair != null) {

				SyntheticSymbolHandler handler = mPair.getHandler();
				if (handler instanceof PairsSyntheticSymbolHandler) {
					PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler)handler;
					// Setup reads the Buy rules and operator, unwind reads the Sell ones. Only
					// rules 1 and 3 on the left pass a second key.
					if (isSetup) {
						rule1L = pairsHandler.getPairsRule("BuyRule1", "SetupRuleDisplay");
						rule2L = pairsHandler.getPairsRule("BuyRule2", null);
						rule3L = pairsHandler.getPairsRule("BuyRule3", "SetupRule");
						
						rule1R = pairsHandler.getPairsRule("BuyRule1R", null);
						rule2R = pairsHandler.getPairsRule("BuyRule2R", null);
						rule3R = pairsHandler.getPairsRule("BuyRule3R", null);
						
						operatorRule = pairsHandler.getBuyOperator();
						inTheMoneyRule = pairsHandler.getPairsRule("BuyInTheMoney", null);
					} else {
						rule1L = pairsHandler.getPairsRule("SellRule1", "UnwindRuleDisplay");
						rule2L = pairsHandler.getPairsRule("SellRule2", null);
						rule3L = pairsHandler.getPairsRule("SellRule3", "UnwindRule");
						
						rule1R = pairsHandler.getPairsRule("SellRule1R", null);
						rule2R = pairsHandler.getPairsRule("SellRule2R", null);
						rule3R = pairsHandler.getPairsRule("SellRule3R", null);
						
						operatorRule = pairsHandler.getSellOperator();
						inTheMoneyRule = pairsHandler.getPairsRule("SellInTheMoney", null);
					}
				}
			}

			rule1Left.setRule(rule1L);
			rule2Left.setRule(rule2L);
			rule3Left.setRule(rule3L);

			rule1Oper.setRule(operatorRule);
			rule2Oper.setRule(operatorRule);
			rule3Oper.setRule(operatorRule);
			
			rule1Right.setRule(rule1R);
			rule2Right.setRule(rule2R);
			rule3Right.setRule(rule3R);
			
			if (isSetup) {
				rule1Left.setRuleName("BuyRule1");
				rule2Left.setRuleName("BuyRule2");
				rule3Left.setRuleName("BuyRule3");

				rule1Oper.setRuleName("BuyRuleOper");
				rule2Oper.setRuleName("BuyRuleOper");
				rule3Oper.setRuleName("BuyRuleOper");
				
				rule1Right.setRuleName("BuyRule1R");
				rule2Right.setRuleName("BuyRule2R");
				rule3Right.setRuleName("BuyRule3R");
				
				inTheMoney1.setRuleName("BuyInTheMoney");
				inTheMoney2.setRuleName("BuyInTheMoney");
			} else {
				rule1Left.setRuleName("SellRule1");
				rule2Left.setRuleName("SellRule2");
				rule3Left.setRuleName("SellRule3");

				rule1Oper.setRuleName("SellRuleOper");
				rule2Oper.setRuleName("SellRuleOper");
				rule3Oper.setRuleName("SellRuleOper");
				
				rule1Right.setRuleName("SellRule1R");
				rule2Right.setRuleName("SellRule2R");
				rule3Right.setRuleName("SellRule3R");
				
				inTheMoney1.setRuleName("SellInTheMoney");
				inTheMoney2.setRuleName("SellInTheMoney");
			}
			
			inTheMoney1.setRule(inTheMoneyRule);
			inTheMoney2.setRule(inTheMoneyRule);
		}
	}
	
	/**
	 * Shows "In the Money" with a green check, or "Out of the Money" with a red spot and disabled
	 * text colour.
	 */
	private static class InTheMoney extends PairsRuleLabel {
		
		private Icon greenIcon = ViewDefaults.getGreenCheckSmall();
		/**
		 * The red spot is sized to the green check's height so both states take the same space.
		 */
		private ImageIcon redIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(greenIcon.getIconHeight(), Color.red));

		public InTheMoney() {
			super(false);
		}
		
		@Override
		protected void setValue(Object value) { 
			boolean isInTheMoney = false;
			String text = null;
			Icon icon = null;
			Color textFg = LAFSettings.getLabelFgColor();
			int fgLum = ImageUtil.getLuminosity(textFg);
			if (value instanceof Boolean) {
				isInTheMoney = ((Boolean)value).booleanValue();
				if (isInTheMoney) {
					text = "In the Money";
					icon = greenIcon;
					// Dark label text (luminosity below 128) gets the 0.6/0.4 blend with green,
					// lighter text the even 0.5/0.5 blend.
					if (fgLum < 128) {
						textFg = LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(),0.6, 0.4);
					} else {
						textFg = LAFTheme.blendColor(Color.GREEN, LAFSettings.getLabelFgColor(),0.5, 0.5);
					}
				} else {
					text = "Out of the Money";
					icon = redIcon;
					textFg = LAFSettings.getLabelFgColorDisabled();
				}
			} 
			// A single space keeps the label at its normal height when the value is not a Boolean
			// and no text or icon is shown.
			if (text == null || text.length() == 0) {
				text = " ";
			}
			setText(text);
			setIcon(icon);
			setForeground(textFg);
		}
	}

	/**
	 * Holds the spread limit field taken from the algo strategy view, and the send button.
	 */
	private class ExecuteOrderPanel extends JPanel {
		private CellConstraints cell = new CellConstraints(); 
		private PairsLimitButtons limitButtons = null;
		
		private AtomicBoolean needDefaultLimit = new AtomicBoolean(true);
		
		private FocusLabel limitLabel = new FocusLabel("Spread Limit");
		private JPanel limitHolder = new JPanel(new FormLayout("fill:default:grow", "center:default:grow"));
		
		private FieldWrapper algoLimitField = null;
		
		private final NColoredButton sendButton = new NColoredButton("Send Order");
		
		/**
		 * Focus is requested only when asked for and the field is visible. It is deferred with
		 * invokeLater.
		 */
		public void setSpreadLimit(double spreadLimit, boolean takeFocus) {
			if (algoLimitField != null) {
				algoLimitField.setValue(spreadLimit);
				if (takeFocus && hasVisibleSpreadLimitField()) {
					NSwingUtils.setFocusInvokeLater(algoLimitField.getComponent());
				}
			}
		}
		
		public void updateBuySellColors(int side) {

			Color fg = getSideFgColor(side);
			Color bg = getSideBgColor(side);

			sendButton.setForeground(fg);
			sendButton.setBackground(bg);

			if (algoLimitField != null) {
				JComponent comp = algoLimitField.getComponent();
				// The spinner buttons take the side's background colour, matching the send button.
				if (comp instanceof SpinnerSkin.StyledSpinner) {
					((SpinnerSkin.StyledSpinner)comp).setButtonColor(bg);
				}
			}
		}
		
		public void clearFields() {
		
			setLimitField(null, null);
			if (algoLimitField != null) {
				algoLimitField.dispose();
				algoLimitField = null;
			}

			limitButtons.updatePairSetupUnwind(null, null);
		}
		
		private void setLimitField(JComponent labelComp, JComponent limitField) {
			
			String text = null;
			Icon icon = null;

			if (labelComp instanceof JLabel) {
				text = ((JLabel) labelComp).getText();
				icon = ((JLabel) labelComp).getIcon();
			}

			if (text == null || text.length() == 0) {
				text = "Spread Limit";
			}

			limitLabel.setText(text);
			limitLabel.setIcon(icon);

			limitHolder.removeAll();
			if (limitField != null) {
				limitHolder.add(limitField, cell.xy(1, 1));
				limitField.invalidate();
				limitHolder.validate();
			}
			limitLabel.setVisible(true);
			limitHolder.setVisible(true);
			
			// The label and the holder are shown by default and hidden only when a supplied field
			// is itself invisible.
			if (limitField != null && !limitField.isVisible()) {
				limitLabel.setVisible(false);
				limitHolder.setVisible(false);
			}
			
			// The view font is applied after the field is added so the new component picks it up.
			View.changeFontStatic(limitHolder, prefs.getViewFont());
		}

		private void initSpreadLimitField() {
			
			AlgoStrategyPairsXml algoStrategy = getAlgoStrategy();
			
			if (algoStrategy != null && algoStrategyView != null) {
				FXComponent fxcomp = null;
				String pname = getSpreadLimitParameterName(algoStrategy);
				if (pname != null) {
					fxcomp = algoStrategyView.getParameterComponent(pname);
				}
				if (fxcomp != null) {
					//strategy parameter level
					activationRulePanel.setSpreadLimitParameter(fxcomp.getParameter());
					JComponent label = fxcomp.getFieldLabel();
					JComponent comp = fxcomp.getFieldComponent();
					if (comp != null) {
						if (comp instanceof SpinnerSkin.StyledSpinner) {
							SpinnerSkin.StyledSpinner spinner = (SpinnerSkin.StyledSpinner)comp;
							// The spinner is restyled with big vertical buttons and six columns to
							// fit the ticket.
							spinner.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
							spinner.setColumns(6);
						}

						//leg level
						String attrName = PairsScriptEngine.convertParameterNameToJexl(pname);
						// Every change event commits at once. A commit writes the value under the
						// converted attribute name only when actions are not suppressed and
						// commits are enabled.
						algoLimitField = new FieldWrapper(fxcomp) {
							@Override
							public void stateChanged(ChangeEvent e) {
								commitEdit();
							}

							@Override
							protected void commitEdit() {
								if ((!suppressAction) && enableCommit) {
									setHasChanges(true);
									Object value = getValueCommit();
									setValueAt(leg, this.attrName, value);
								}
							}
						};
						algoLimitField.setLegInfo(-1, attrName);

						setLimitField(label, comp);
					}
				}
			}
		}
		
		/**
		 * A change ticket never gets a default limit. Resend and click-trade tickets get one only
		 * after their initial load has finished. Every other ticket always gets one.
		 */
		private boolean canDoSpreadLimitDefault() {
			boolean allow = true;
			if (isChangeTicket()) {
				allow = false; //not handled currently
			} else if (isResendTicket()) {
				if (!isInitialTicketLoadComplete()) {
					allow = false;
				}
			} else if (isClickTradeTicket()) {
				if (!isInitialTicketLoadComplete()) {
					allow = false;
				}
			}
			return allow;
		}

		/**
		 * The default flag is set before the old field is disposed and a new one is built. It
		 * drops to false as soon as a limit is applied.
		 */
		public void loadFrom(MonitoredPair mPair, PairsViewParams params) {
			
			boolean allowDefault = canDoSpreadLimitDefault();
			needDefaultLimit.set(allowDefault);
			
			clearFields();
			initSpreadLimitField();

			Double limit = null;
			// A click-trade ticket takes its limit from the clicked price, even when defaults are
			// not allowed. Without a price it keeps the field's own value.
			if (isClickTradeTicket()) {
				if (params != null) {
					ClickTradingData data = params.clickTradeInfo;
					if (data != null) {
						limit = data.getPrice();
					}
					if (limit != null) {
						needDefaultLimit.set(false);
						setSpreadLimit(limit.doubleValue(), false);
					}
				}
			} else if (allowDefault) {
				if (mPair != null) {
					limit = getDefaultLimitValue(mPair);
				}
				if (limit != null) {
					needDefaultLimit.set(false);
					setSpreadLimit(limit.doubleValue(), false);
				}
			}
		}
		
		public void resetLimitValue(PairsScriptData pairsRuleData) {
			if (canDoSpreadLimitDefault()) {
				Double limit = getDefaultLimitValue(pairsRuleData);
				if (limit != null) {
					needDefaultLimit.set(false);
					setSpreadLimit(limit.doubleValue(), false);
				}
			}
		}
		
		/**
		 * Setup defaults to the pair's bid price, unwind to its ask price. Either may be null,
		 * which leaves the field untouched.
		 */
		private Double getDefaultLimitValue(MonitoredPair mPair) {
			Double limit = null;
			boolean isSetup = isSetup();
			if (isSetup) {
				limit = mPair.getBidPrice();
			} else {
				limit = mPair.getAskPrice();
			}
			return limit;
		}
		
		private Double getDefaultLimitValue(PairsScriptData pairsRuleData) {
			Double limit = null;

			boolean isSetup = isSetup();
			if (isSetup) {
				limit = PairsPricer.calculateSetupPrice(pairsRuleData, Double.MAX_VALUE);
			} else {
				limit = PairsPricer.calculateUnwindPrice(pairsRuleData, Double.MAX_VALUE);
			}
			
			// The pricer is given Double.MAX_VALUE and a result equal to it is discarded along
			// with null, so only a real computed price becomes the default limit.
			if (limit != null && limit.doubleValue() != Double.MAX_VALUE) {
				return limit;
			} else {
				return null;
			}
		}
		
		/*
		 * insert limit settings into data map
		 */
		public void saveToPairsData(PairsScriptData pairsData) {
			Double value = getSpreadLimitNoCommit();
			if (value != null) {
				String attrName = algoLimitField.attrName;
				pairsData.putAttribute(attrName, value);
			}
		}
	}
}
