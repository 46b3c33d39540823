/*
 * Shows a Swing launcher window that lists installed product versions and launches the one the
 * user picks. The constructor builds a LauncherView, fills it from the product list, then packs,
 * shows and centres the frame. loadProducts puts default and release products in an always-visible
 * main panel and "other" products in a second panel shown by a toggle button, sets the prompt
 * text, and binds Enter to the most recently launched product. doLaunchAction checks the jar
 * validation state and, for a make-default launch with a client running, asks for confirmation. It
 * then hands the launch to a SwingWorker whose done() disposes the frame once doInBackground
 * returns true.
 */
package com.rentazo.updater.launcher;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.updater.JarTamperVerifier;
import com.rentazo.updater.lightweight.NSVGPanel;
import com.rentazo.updater.process.ProcessFinder;
import com.rentazo.updater.util.SystemUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame owns a single LauncherView and a modal dialog helper used by the view's launch flow.
 */
public class LauncherFrame extends JFrame
{
	/**
	 * Toggle labels: updateShowOthers shows VIEW_ALL_VERSIONS while the other-products panel is
	 * collapsed and VIEW_LESS while it is expanded.
	 */
	private static final String VIEW_ALL_VERSIONS = "+ VIEW ALL VERSIONS";
	private static final String VIEW_LESS = "- VIEW LESS";
	private Logger log = LoggerFactory.getLogger(getClass());
	private LauncherView view;

	/**
	 * Products are loaded before pack() so the packed size includes the product rows; the frame is
	 * centred only after it has been made visible.
	 */
	public LauncherFrame(List<ProductInfo> products)
	{
		// Closing the window ends the whole JVM through System.exit, not just this frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  // not DO_NOTHING_ON_CLOSE
		setIconImages(SystemUtil.getProgramIcons());
		view = new LauncherView();
		getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
		getContentPane().add(view, "1,1");
		view.loadProducts(products);
		pack();
		setVisible(true);
		LauncherUtil.centerOnScreen(this, null, 0.2);
	}

	@Override
	public void dispose()
	{
		// The window is hidden first; the view's product panels and toggle button are then
		// disposed before the frame releases its native resources; the null check skips view
		// cleanup if the view was never assigned.
		setVisible(false);
		if (view != null)
		{
			view.dispose();
		}
		super.dispose();
	}

	///////////////////////////////////////////////////////////////////////

	public class LauncherView extends JPanel
	{
		private JPanel promptPanel = null;
		private JPanel mainProductPanel = null;
		private JPanel otherProductPanel = null;
		private JLabel prompt1 = new JLabel();
		private JLabel prompt2 = new JLabel();
		private ShowOthersButton showOthersButton = null;
		/**
		 * Holds every product panel from both the main and the other panel, in insertion order, so
		 * dispose and the Enter-key search can reach all of them.
		 */
		private List<LauncherProductPanel> allProductPanelList = new ArrayList<>();
		/**
		 * These counters only grow inside loadProducts and are never reset; updateVisibleStates
		 * reads them to decide which panels and whether the toggle button are visible.
		 */
		private int mainProductCount = 0;
		private int otherProductCount = 0;
		/**
		 * Current expand state of the other-products panel, flipped by the toggle button.
		 */
		private boolean isShowOthers = false;

		private Font baseFont = LauncherUtil.getBaseFont();
		private Font normalFont = baseFont.deriveFont(Font.PLAIN, LauncherUtil.deriveSize(12));
		private Font boldSmallerFont = baseFont.deriveFont(Font.BOLD, LauncherUtil.deriveSize(11));

		public LauncherView()
		{
			initComponents();
			// Both counters are still zero here, so the toggle button and both product panels
			// start hidden until loadProducts runs.
			updateVisibleStates();
		}

		public void dispose()
		{
			for (LauncherProductPanel productPanel : allProductPanelList)
			{
				productPanel.dispose();
			}
			allProductPanelList.clear();
			// showOthersButton is created in initComponents, which the constructor always runs, so
			// it is set by the time dispose can be called.
			showOthersButton.dispose();
		}

		private void initComponents()
		{
			prompt1.setFont(normalFont);
			prompt2.setFont(normalFont);
			prompt1.setForeground(LauncherUtil.LABEL_FG);
			prompt2.setForeground(LauncherUtil.LABEL_FG);

			CellConstraints cell = new CellConstraints();
			NSVGPanel logoPanel = new NSVGPanel("com/rentazo/updater/resources/images/SVG/logo.svg");
			logoPanel.setWidth(3.0, true);

			// Prompt column is centred; two label rows separated by 2dlu with an 8dlu gap below
			// before the product list.
			promptPanel = new JPanel(new FormLayout("center:default:grow", "default, 2dlu, default, 8dlu"));
			promptPanel.add(prompt1, cell.xy(1, 1));
			promptPanel.add(prompt2, cell.xy(1, 3));
			promptPanel.setBackground(Color.blue.darker());

			mainProductPanel = new JPanel();
			otherProductPanel = new JPanel();
			showOthersButton = new ShowOthersButton();
			showOthersButton.setFont(boldSmallerFont);

			JPanel productsPanel = new JPanel(new FormLayout("fill:default:grow", "default, default"));
			productsPanel.add(mainProductPanel, cell.xy(1, 1));
			productsPanel.add(otherProductPanel, cell.xy(1, 2));

			JScrollPane productsScrollPane = new JScrollPane(productsPanel);
			productsScrollPane.setBorder(BorderFactory.createEmptyBorder());
			productsScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

			// Column 2 is at least deriveSize(400) wide and grows; rows 2, 4, 5, 7 and 9 hold the
			// logo, prompts, scrolling product list, toggle button and version label, with fixed
			// dlu gaps between them.
			setLayout(new FormLayout(
				"8dlu, fill:[" + LauncherUtil.deriveSize(400) + ", default]:grow, 8dlu",
				"8dlu, default, 8dlu, default, default, 8dlu, default, 4dlu, default, 2dlu"));
			add(logoPanel, cell.xy(2, 2, "C,C"));
			add(promptPanel, cell.xy(2, 4));
			add(productsScrollPane, cell.xy(2, 5));
			add(showOthersButton, cell.xy(2, 7));

			// These calls replace the blue background set on promptPanel above, so every panel
			// shares the launcher background.
			promptPanel.setBackground(LauncherUtil.LAUNCHER_BG);
			mainProductPanel.setBackground(LauncherUtil.LAUNCHER_BG);
			otherProductPanel.setBackground(LauncherUtil.LAUNCHER_BG);
			productsPanel.setBackground(LauncherUtil.LAUNCHER_BG);
			setBackground(LauncherUtil.LAUNCHER_BG);

			String dclientVersion = SystemUtil.getdClientJarVersion("release");
			// A null version from SystemUtil leaves the label blank rather than showing the text
			// null.
			JLabel versionLabel = new JLabel(dclientVersion != null ? dclientVersion : "");
			versionLabel.setFont(baseFont.deriveFont(Font.PLAIN, LauncherUtil.deriveSize(8)));
			versionLabel.setForeground(LauncherUtil.LABEL_FG);
			versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			add(versionLabel, cell.xy(2, 9));
		}

		/**
		 * Takes the first release product only (the loop breaks on it) and records whether its
		 * mandatory time has arrived; the later loops use that single release to decide what to
		 * hide and what prompt to show.
		 */
		private void loadProducts(List<ProductInfo> list)
		{
			CellConstraints cell = new CellConstraints();
			FormLayout mainLayout = new FormLayout("fill:default:grow");
			mainProductPanel.removeAll();
			mainProductPanel.setLayout(mainLayout);

			// find out if there is currently a mandatory release
			boolean hasRelease = false;
			boolean releaseIsMandatoryNow = false;
			ProductInfo releaseProductInfo = null;

			for (ProductInfo info : list)
			{
				if (!info.isRelease())
				{
					continue;
				}
				releaseProductInfo = info;
				hasRelease = true;
				if (LauncherProductPanel.isShowMandatoryNow(info))
				{
					releaseIsMandatoryNow = true;
				}
				break;
			}

			for (ProductInfo info : list)
			{
				//  don't show the default version if there is a mandatory release now
				if (hasRelease && releaseIsMandatoryNow && info.isDefault())
				{
					continue;
				}
				// Products that are neither default nor release get no row in the main panel here.
				if (!info.isDefault() && !info.isRelease())
				{
				}
				else
				{
					// products that go into the main products panel
					// are 1) the default product and 2) release products
					// (that are within the activation window).
					mainProductCount++;
					// Rows are built as panel, 8dlu gap, panel; for a default plus one release the
					// panels land in rows 1 and 3, since getRowCount is read after each append.
					if (mainProductCount > 1)
					{
						mainLayout.appendRow(RowSpec.decode("8dlu"));
					}
					mainLayout.appendRow(RowSpec.decode("default"));
					int row = mainLayout.getRowCount();

					// give the default product panel the mandatory date since it is being displayed in the window:
					Long expireOnDate = null;
					// The default product is shown the release's mandatory timestamp as its
					// expiry; when the default and release are the same object, no date is passed.
					if (info.isDefault() && releaseProductInfo != null && releaseProductInfo != info)
					{
						expireOnDate = releaseProductInfo.getMandatoryTimestamp();
					}

					LauncherProductPanel productPanel = new LauncherProductPanel(this, info, expireOnDate);
					mainProductPanel.add(productPanel, cell.xy(1, row));
					allProductPanelList.add(productPanel);
				}

				if (info.isRelease())
				{
					// Prompts are cleared for each release product; releaseIsMandatoryNow
					// describes the first release, so a later release inherits that result.
					prompt1.setText("");
					prompt2.setText("");

					hasRelease = true;
					String productAndVersion = LauncherUtil.getProductNameAndVersion(info);
					if (releaseIsMandatoryNow)
					{
						prompt1.setText(productAndVersion + " is now the required version");
					}
					else if (LauncherProductPanel.isShowMandatoryWarning(info)
						|| LauncherProductPanel.shouldHighlightMakeDefault(info))
					{
					}
					else if (0 == info.getNumberOfUses())
					{
						prompt1.setText("A new version has been released");
					}
				}
			}
			// An empty list replaces any prompt with a reinstall message; all three loops will
			// have added nothing.
			if (list.isEmpty())
			{
				log.error("No products were located. executionFolder:{}", SystemUtil.getExecutionFolder());
				prompt1.setText("No products were located.");
				prompt2.setText("Please reinstall this software.");
			}
			prompt1.invalidate();  // otherwise it may not display correctly
			prompt2.invalidate();

			FormLayout otherLayout = new FormLayout("fill:default:grow");
			otherProductPanel.removeAll();
			otherProductPanel.setLayout(otherLayout);
			boolean shouldShowOtherProductPanel = false;

			// Unlike the main panel, each other product gets an 8dlu gap above it, including the
			// first, so two other products sit in rows 2 and 4.
			for (ProductInfo info : list)
			{
				if (info.isOther())
				{
					otherProductCount++;
					// If the most recently launched product is among the others, the other panel
					// opens expanded so its row is visible; the panel also opens expanded when no
					// release exists but other products do.
					if (info.isMostRecentlyLaunched() && !shouldShowOtherProductPanel)
					{
						shouldShowOtherProductPanel = true;
					}
					otherLayout.appendRow(RowSpec.decode("8dlu"));
					otherLayout.appendRow(RowSpec.decode("default"));
					int row = otherLayout.getRowCount();
					LauncherProductPanel productPanel = new LauncherProductPanel(this, info, null);
					
					otherProductPanel.add(productPanel, cell.xy(1, row));
					allProductPanelList.add(productPanel);
				}
			}
			// allow the "Enter" key to launch the most recently launched product
			for (LauncherProductPanel panel : allProductPanelList)
			{
				// Main-panel products come before others in the list, so the first
				// most-recently-launched match wins and only one panel gets the Enter binding.
				ProductInfo pInfo = panel.getProductInfo();
				if (pInfo.isMostRecentlyLaunched())
				{
					attachKeyListener(panel);
					break;
				}
			}

			// the "(+) View All Versions" button will not be visible if there are no other versions.
			updateShowOthers((!hasRelease && otherProductCount != 0) || shouldShowOtherProductPanel);
		}

		// Lets an outer panel hook up actions from the keyboard (ENTER in this case).
		private void attachKeyListener(final LauncherProductPanel productPanel)
		{
			// Enter is bound with WHEN_FOCUSED on this view itself, so it fires only while the
			// view holds keyboard focus; a second call replaces the action under the same key.
			ActionMap actionMap = getActionMap();
			actionMap.put("launch.most.recently", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// launch the product, as if the button had been pressed
					ProductInfo pInfo = productPanel.getProductInfo();
					// Enter performs a make-default launch only for a release whose mandatory date
					// is today or tomorrow; any other product gets a plain launch.
					boolean doDefault = pInfo.isRelease() && (pInfo.isMandatoryNow() || pInfo.isMandatoryTomorrow());
					doLaunchAction(productPanel, pInfo, doDefault);
				}
			});

			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			// Put our code, when this panel has the focus (WHEN_FOCUSED).
			InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
			inputMap.put(keyStroke, "launch.most.recently");
		}

		/**
		 * A null productInfo does nothing. A notSigned jar is only logged and the launch goes on,
		 * while tampered and error states show an error dialog and stop.
		 */
		public void doLaunchAction(LauncherProductPanel productPanel, ProductInfo productInfo, boolean isMakeDefault)
		{
			String validationTitle = "Rentazo Security";

			if (productInfo != null)
			{
				JarTamperVerifier.validationState jarState = productInfo.getValidationState();
				switch (jarState)
				{
					case notSigned:
						log.error("Jar validation failed: jar is not signed. executionFolder:{}", SystemUtil.getExecutionFolder());
						break;
					case tampered:
						log.error("Jar validation failed: jar has been tampered with. executionFolder:{}", SystemUtil.getExecutionFolder());
						showStandardIconDialog("<html>The Application integrity cannot be verified.<br>Please reinstall from a trusted source.</html>", validationTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
						return;
					case error:
						log.error("Jar validation failed: an error occurred during validation. executionFolder:{}", SystemUtil.getExecutionFolder());
						showStandardIconDialog("<html>An error occurred verifying Application integrity.<br>Please reinstall a trusted source.</html>", validationTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
						return;
					default:
						break;
				}
				// check for a running client before either kind of launch (make default and default launch)
				boolean cancelled = false;
				try
				{
					// The confirmation is only asked for make-default launches while a client
					// process is found; choosing OK returns 0, while Cancel or closing the dialog
					// returns another value and cancels.
					if (isMakeDefault && ProcessFinder.isRentazoClientRunning())
					{
						int dialogSelection = showStandardIconDialog("<html>Choosing \"Make Default\" will shut down all instances of Rentazo.<br>Would you like to continue? </html>", "Make Default Confirm", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
						if (dialogSelection != 0)
						{
							cancelled = true;
							// The finally block still runs after this return, which is why
							// cancelled is set first: it stops the worker from being started.
							return;
						}
					}
					// Only reached without an exception, so on the MissingResourceException path
					// the panel is not marked busy before the worker starts.
					productPanel.setBusy(true, isMakeDefault);
				}
				catch (MissingResourceException mre)
				{
					// just try and launch, something wrong with getting previous
					isMakeDefault = false;
					log.error("There was an issue with determining if a previous version if Rentazo is running, won't 'do make default'", SystemUtil.getExecutionFolder());
				}
				catch (Exception ex)
				{
					log.error("There was an issue with determining if a previous version if Rentazo is running", SystemUtil.getExecutionFolder());
					// Any other failure of the process check cancels the launch entirely.
					cancelled = true;
					return;
				}
				finally
				{
					if (!cancelled)
					{
						new DoLaunchSwingWorker(productPanel, productInfo, isMakeDefault).execute();
					}
				}
			}
		}

		/**
		 * Runs the launch off the event thread and reports the result when done.
		 */
		private class DoLaunchSwingWorker extends SwingWorker<Object, Object>
		{
			/**
			 * Values are copied in at construction so the background thread works with fixed
			 * inputs.
			 */
			LauncherProductPanel productPanel;
			ProductInfo productInfo;
			boolean isMakeDefault;

			public DoLaunchSwingWorker(LauncherProductPanel productPanel, ProductInfo productInfo, boolean isMakeDefault)
			{
				this.productPanel = productPanel;
				this.productInfo = productInfo;
				this.isMakeDefault = isMakeDefault;
			}

			@Override
			protected Object doInBackground() throws Exception
			{
				// Returns Boolean true on success or the exception's message on failure; done()
				// tells the two apart by type.
				boolean success = false;
				try
				{
					LauncherUtil.doLaunch(productInfo, isMakeDefault, log);
					success = true;
				}
				catch (Exception ex)
				{
					return ex.getMessage();
				}
				finally
				{
					// Clears the busy state on the event thread whether or not the launch threw;
					// done() clears it again.
					SwingUtilities.invokeLater(() -> productPanel.setBusy(false, isMakeDefault));
				}
				return success;
			}

			@Override
			protected void done()
			{
				productPanel.setBusy(false, isMakeDefault);
				Object returnObject;
				try
				{
					// A Boolean means doLaunch finished without throwing, so the launcher window
					// is closed.
					returnObject = get();
					if (returnObject instanceof Boolean)
					{
						if ((Boolean) get())
						{
							LauncherFrame.this.dispose();
						}
					}
					else
					{
						// Any non-Boolean result is the failure message; choosing OK keeps the
						// launcher open, while Cancel or closing the dialog disposes the frame.
						int dialogSelection = showStandardIconDialog(
							"<html>An Error Occurred in " + "\"Make Default\" " + String.valueOf(returnObject) + " </html>",
							"Make Default Confirm", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

						if (dialogSelection != 0)
						{
							LauncherFrame.this.dispose();
						}

					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (ExecutionException e)
				{
					e.printStackTrace();
				}

			}
		}

		/////////////////////////////////////////////////////////////////

		/**
		 * After state has been changed, such as where user clicked the "View More" button, then
		 * updateVisibleStates() may need to be called to update the enabled state of various components.
		 */
		private void updateVisibleStates()
		{
			// The other panel shows only when there are other products and the toggle is on;
			// pack() then resizes the frame to the new content.
			showOthersButton.setVisible(otherProductCount > 0);
			mainProductPanel.setVisible(mainProductCount > 0);
			otherProductPanel.setVisible(otherProductCount > 0 && isShowOthers);
			LauncherFrame.this.pack();
		}

		/////////////////////////////////////////////////////////////////

		private class ShowOthersButton extends LauncherButton
		{
			public ShowOthersButton()
			{
				setText(VIEW_ALL_VERSIONS);  // text is updated on click
				setButtonBackgroundColor(LauncherUtil.LAUNCHER_BG);
				int inset = LauncherUtil.deriveSize(3);
				setBorder(BorderFactory.createEmptyBorder(inset, 0, inset, 0));
				// Each click flips isShowOthers and refreshes the label and panel visibility.
				addActionListener(ev ->
				{
					updateShowOthers(!isShowOthers);
				});
			}
		}

		/**
		 * Updates the toggle text; visibility is refreshed later on the event thread,
		 * so this can be called from within the constructor.
		 */
		private void updateShowOthers(boolean show)
		{
			// The label changes at once while the visibility change and re-pack are queued on the
			// event thread.
			isShowOthers = show;
			showOthersButton.setText(show ? VIEW_LESS : VIEW_ALL_VERSIONS);
			SwingUtilities.invokeLater(() ->
			{
				updateVisibleStates();
			});
		}
	}

	// Will try to grab the normal MetalLookAndFeel dialog icons if not showing system LAF dialog box image
	private static Icon getStandardDialogIcon(int messageType)
	{
		// Maps the four standard message types to Metal icon keys; PLAIN_MESSAGE or any other
		// value gets no icon.
		String key;
		switch (messageType)
		{
			case JOptionPane.ERROR_MESSAGE:
				key = "OptionPane.errorIcon";
				break;
			case JOptionPane.INFORMATION_MESSAGE:
				key = "OptionPane.informationIcon";
				break;
			case JOptionPane.WARNING_MESSAGE:
				key = "OptionPane.warningIcon";
				break;
			case JOptionPane.QUESTION_MESSAGE:
				key = "OptionPane.questionIcon";
				break;
			default:
				return null;
		}
		try
		{
			LookAndFeel metalLF = new MetalLookAndFeel();
			UIDefaults metalDefaults = metalLF.getDefaults();
			return metalDefaults.getIcon(key);
		}
		catch (Exception e)
		{
			// If building the Metal defaults fails, null makes the caller fall back to the
			// look-and-feel's own icon.
			return null;
		}
	}

	// NOTE: This is needed only for the Icons of for a standard JOptionPane Dailog
	// when showing to a Mac LAF o System Laf since it does not provide an icon
	// while using MetalLookAndFeel does
	private int showStandardIconDialog(Object message, String title, int optionType, int messageType)
	{
		// The dialog from createDialog is modal, so setVisible blocks until the user answers. A
		// null value from closing the window, or any non-Integer value, is reported as
		// CLOSED_OPTION, otherwise the chosen option index is returned.
		Icon icon = getStandardDialogIcon(messageType);
		JOptionPane pane = (icon != null) ? new JOptionPane(message, messageType, optionType, icon) : new JOptionPane(message, messageType, optionType);
		JDialog dialog = pane.createDialog(this, title);
		dialog.setIconImages(SystemUtil.getProgramIcons());
		dialog.setVisible(true);
		dialog.dispose();
		Object selectedValue = pane.getValue();
		if (selectedValue == null)
		{
			return JOptionPane.CLOSED_OPTION;
		}
		if (selectedValue instanceof Integer)
		{
			return ((Integer) selectedValue).intValue();
		}
		return JOptionPane.CLOSED_OPTION;
	}

	/////////////////////////////////////////////////////////

	public static void main(String[] args)
	{
		// The frame is built on the event thread with the test product list; if setting the system
		// look and feel fails, the current one stays in use.
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e)
			{
			}
			new LauncherFrame(LauncherUtil.getProductTestList());
		});
	}
}
