/*
 * Opens the MLS setup frame from a QWView or OCView parent once the user's destinations and
 * permissions have been checked. The two public overloads differ only in which parent flag they
 * set. The private method sorts the MLS destinations into futures and options lists, takes the
 * list that matches the symbols, and resolves a template group either directly or through a
 * selection dialog. It then checks yield-service permissions for two destinations before showing
 * the frame. Each failure shows its own message, or ends quietly after a cancel, and returns
 * false.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.view.mlshtml.MLSHtmlParentFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSYIELDDIFFERENCEStrategyTicket;
import com.rentazo.fa.view.oe.mls.strategy.bluecrest.BCMLSYieldDifferenceStrategyTicket;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class MLSViewUtil {

	public static boolean launchCreateMLSSetupView(QWView parentComp, List<String> selSymbols, boolean hasOptionSymbols) {
		return launchCreateMLSSetupView(parentComp, selSymbols, hasOptionSymbols, true, false);
	}

	public static boolean launchCreateMLSSetupView(OCView parentComp, List<String> selSymbols, boolean hasOptionSymbols) {
		return launchCreateMLSSetupView(parentComp, selSymbols, hasOptionSymbols, false, true);
	}

	/**
	 * Returns false if no MLS frame was opened; configuration errors are shown
	 * to the user.
	 */
	private static boolean launchCreateMLSSetupView(Container parentComp, List<String> selSymbols, boolean hasOptionSymbols,
            boolean parentIsQWView, boolean parentIsOCView) {
		// An empty list means no MLS destination is reachable at all, and it is reported with the
		// shared no-destinations error.
		List<MLSDestProvider> destProviders = MLSDestProviders.getMLSDestProviders(true);
		List<MLSDestProvider> futureProviders = new ArrayList<>();
		List<MLSDestProvider> optionProviders = new ArrayList<>();
		boolean wasJPMOptionsFeatureError = false;

		// Display error to user if there are no route backs to dests which
		// support mls
		if (destProviders.isEmpty()) {
			MLSTicketView.showNoMLSDestinationsFoundError(parentComp);
			return false;
		} else {
			// Split destinations into future and option providers
			for (MLSDestProvider provider : destProviders) {
				if ("JPM-MLS".equalsIgnoreCase(provider.getDestName())) {
					futureProviders.add(provider);
				} else if ("JPM-MLS-OPT".equalsIgnoreCase(provider.getDestName())) {
					if (!UserData.getMasterUser().isFeatureEnabled(183)) {
						wasJPMOptionsFeatureError = true;
						StringOut.println("Warning! User has access to the JPM-MLS-OPT destination but does not have MLS OPTION feature privelege.");
						continue;
					} else {
						optionProviders.add(provider);
					}
				} else if (provider.supportsOptionLegs()) {
					optionProviders.add(provider);
				} else {
					futureProviders.add(provider);
				}
			}
		}

		MLSTemplateGroup template = null;
		List<MLSDestProvider> providers = null;

		if (hasOptionSymbols) {
			providers = optionProviders;

			if (optionProviders.isEmpty()) {
				String message;
				// The flag picks a message that names the missing options privilege instead of the
				// generic one.
				if (wasJPMOptionsFeatureError) {
					message = "Your user has the JPM-MLS-OPT destination but is not \n" + "enabled for the MLS OPTION feature privelege. \n\n"
							+ "Please contact customer support.";
				} else {
					message = "Your user does not have any MLS route destinations for \n" + "sending MLS orders containing Option legs. \n\n"
							+ "Please contact customer support.";
				}
				String title = "User Profile Configuration Error";
				JOptionPane.showMessageDialog(parentComp, message, title, JOptionPane.ERROR_MESSAGE);

				return false;
			}
		} else {
			providers = futureProviders;
			if (futureProviders.isEmpty()) {
				MLSTicketView.showNoMLSDestinationsFoundError(parentComp);
				return false;
			}
		}

		if (providers.size() == 1) {
			// No need to show choose destinations dialog when there's only one
			template = MLSTemplateGroup.determineTemplateGroup(providers.get(0).getDestName());
		} else {
			// If user has 2 or more dest, prompt to select template group (thus dest) on
			// "Template Selector" dialog
			MLSSelectTemplateDialog dialog = new MLSSelectTemplateDialog(parentComp, providers);
			template = dialog.getSelectedTemplateGroup();
		}

		if (template == null) {
			// User hit cancel on Template Selector dialog
			return false;
		}

		// Only the JPM-MLS and GEL-RV destinations need a yield-service permission check, and a
		// false result from either stops the launch before any frame opens.
		boolean ok = true;
		if ("JPM-MLS".equalsIgnoreCase(template.getDestination())) {
			ok = JPMMLSYIELDDIFFERENCEStrategyTicket.warnIfNoYieldServicePermissions(parentComp, true);
		} else if ("GEL-RV".equalsIgnoreCase(template.getDestination())) {
			ok = BCMLSYieldDifferenceStrategyTicket.warnIfNoYieldServicePermissions(parentComp, true);
		}
		if (!ok) {
			return false;
		}

		// Each public overload sets exactly one flag, so exactly one branch runs and the method
		// opens one frame for that parent type.
		if (parentIsQWView) {
			MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance((QWView) parentComp, // parent
					selSymbols, // selected symbols
					null, // optional preset pricing
					template);
			createMLSFrame.setVisible(true);
		} else if (parentIsOCView) {
			MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance((OCView) parentComp, // parent
					selSymbols, // selected symbols
					null, // optional preset pricing
					template);
			createMLSFrame.setVisible(true);
		}

		return true;
	}
}
