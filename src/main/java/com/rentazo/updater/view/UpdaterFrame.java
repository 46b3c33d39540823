/*
 * Shows a window listing the files being downloaded for one or more products and tracks when each
 * product's update has finished. launchFrame queues its work on the Swing event thread, wraps the
 * product's details in a ProductUpdate and reuses one shared frame through getSingleton.
 * addProduct then adds the files to the table and, outside test mode, starts an Updater on its own
 * thread, passing this frame as both its UI listener and its completion listener. The file
 * callbacks schedule a table refresh on the event thread. updateComplete marks the product done,
 * writes its script file, disposes the frame once every product is done and counts down that
 * product's latch.
 */
package com.rentazo.updater.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.updater.launcher.LauncherButton;
import com.rentazo.updater.launcher.LauncherUtil;
import com.rentazo.updater.listeners.UpdateCompletedListener;
import com.rentazo.updater.redux.FileContainer;
import com.rentazo.updater.redux.ScriptFileGenerator;
import com.rentazo.updater.redux.UpdateUIListener;
import com.rentazo.updater.redux.Updater;
import com.rentazo.updater.util.SystemUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a container frame for the Users view of file update progress.
 * It provides a launchFrame static method for showing the update progress of a product.
 */
public class UpdaterFrame
	extends JFrame
	implements
		UpdateUIListener,
		UpdateCompletedListener
{

	/**
	 * Panel with the two prompt lines at the top, the file progress table in the middle row and
	 * the package version at the bottom left.
	 */
	private class UpdaterView
		extends JPanel
	{

		private JLabel prompt1 = new JLabel(DOWNLOAD_MESSAGE1A);
		private JLabel prompt2 = new JLabel(DOWNLOAD_MESSAGE1B);
		private FileUpdatePanel fileUpdatePanel;

		UpdaterView ()
		{
			initComponents();
		}

		public void addFiles (List<FileContainer> fileList)
		{
			// The list must hold at least one file, since get(0) on an empty list throws
			// IndexOutOfBoundsException; the product name logged is taken from the first file
			// only.
			log.info("UpdaterFrame - files to be updated for product " + fileList.get(0).getProductName());
			fileUpdatePanel.addFiles(fileList);
		}

		public void fileInfoUpdated ()
		{
			// Callbacks can arrive on an updater thread, so the table refresh is handed to the
			// event thread rather than run in place.
			SwingUtilities.invokeLater(() ->
			{
				fileUpdatePanel.tableDataChanged();
			});
		}

		public void dispose ()
		{
			if (fileUpdatePanel != null)
			{
				fileUpdatePanel.dispose();
			}
		}

		private void initComponents ()
		{
			CellConstraints cell = new CellConstraints();
			prompt1.setFont(normalFont);
			prompt2.setFont(normalFont);

			prompt1.setForeground(LauncherUtil.LABEL_FG);
			prompt2.setForeground(LauncherUtil.LABEL_FG);
			// One centered column that grows, with the two prompts in rows 1 and 3 separated by a
			// 2dlu gap.
			JPanel promptPanel = new JPanel(new FormLayout("center:default:grow", "default, 2dlu, default"));
			promptPanel.add(prompt1, cell.xy(1, 1));
			promptPanel.add(prompt2, cell.xy(1, 3));

			String version = getPackageVersion();
			JLabel versionLabel = new JLabel(version);
			versionLabel.setForeground(Color.GRAY);

			fileUpdatePanel = new FileUpdatePanel(normalFont);

			// Row 4 is the only fill:default:grow row, so the file table takes all extra height
			// when the frame is resized; the 5dlu rows and columns are margins.
			setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 8dlu, fill:default:grow, 5dlu, default,  5dlu"));
			add(promptPanel, cell.xy(2, 2));
			add(fileUpdatePanel, cell.xy(2, 4));
			// "L,C" puts the label at the left of its cell horizontally and centers it vertically.
			add(versionLabel, cell.xy(2, 6, "L,C"));

			promptPanel.setBackground(LauncherUtil.LAUNCHER_BG);
			setBackground(LauncherUtil.LAUNCHER_BG);
		}
	}

	/**
	 * When true, no Updater threads start, closing the window disposes it instead of hiding it,
	 * and updateComplete returns at once.
	 */
	private boolean isTestMode;
	/**
	 * One entry per launchFrame call, in order of arrival; updateComplete searches it by name and
	 * scans it to decide whether every product is done.
	 */
	private List<ProductUpdate> products;
	/**
	 * Shared frame reused by every launchFrame call until dispose sets this back to null.
	 */
	private static UpdaterFrame singleton;
	private static final String DOWNLOAD_MESSAGE1A = "After the download has started you may need to wait several minutes";
	private static final String DOWNLOAD_MESSAGE1B = "for the update to complete based on your connection speed.";
	private Logger log;
	private Font normalFont;
	private UpdaterView view;

	/**
	 * Per-product record; updater and updaterThread stay null in test mode, and updateComplete is
	 * only set to true by the completion callback.
	 */
	private static class ProductUpdate
	{

		String productName;
		List<FileContainer> updateFileList;
		CountDownLatch updateCompletionLatch;
		Updater updater;
		Thread updaterThread;
		boolean updateComplete = false;
	}

	/**
	 * Not synchronized, so it relies on being called from the event thread as launchFrame does;
	 * the flag only matters on the first call, and later calls return the existing frame whatever
	 * flag they pass.
	 */
	public static UpdaterFrame getSingleton (boolean isTestMode)
	{
		if (singleton == null)
		{
			singleton = new UpdaterFrame(isTestMode);
		}
		return singleton;
	}

	public UpdaterFrame ()
	{
		log = LoggerFactory.getLogger(getClass());
		isTestMode = false;
		products = new ArrayList<>();
		initView();
	}

	public UpdaterFrame (boolean isTestMode)
	{
		log = LoggerFactory.getLogger(getClass());
		this.isTestMode = isTestMode;
		this.products = new ArrayList<>();
		initView();
	}

	/**
	 * The product is added to products before its thread starts, so a completion callback from
	 * that thread can find it by name.
	 */
	public void addProduct (ProductUpdate productWrapper, boolean checkNow)
	{
		products.add(productWrapper);
		view.addFiles(productWrapper.updateFileList);

		if (!isTestMode)
		{
			productWrapper.updater = new Updater(productWrapper.productName, productWrapper.updateFileList, this, this,
				checkNow);
			productWrapper.updaterThread = new Thread(productWrapper.updater);
			productWrapper.updaterThread.start();
		}
	}

	private void initView ()
	{
		Font baseFont = LauncherUtil.getBaseFont();
		// Every text component shares this plain 12-point base font, scaled by deriveSize.
		normalFont = baseFont.deriveFont(Font.PLAIN, LauncherUtil.deriveSize(12));

		setTitle("Rentazo Update");
		// Outside test mode the window only hides on close, so downloads keep running and the same
		// frame is shown again by the next launch.
		if (isTestMode)
		{
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		else
		{
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
		setIconImages(SystemUtil.getProgramIcons());

		view = new UpdaterView();

		LauncherButton closeButton = new LauncherButton();
		closeButton.setText(" Close and notify when complete ");
		closeButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.BORDER_COLOR));
		// Only hides the frame; the updater threads keep running and the frame stays the singleton
		// until updateComplete disposes it.
		closeButton.addActionListener(event ->
		{
			log.info("UpdaterFrame - hiding view until all updates complete");
			setVisible(false);
		});
		closeButton.setFont(normalFont);
		JPanel buttonPanel = new JPanel(new FormLayout("10dlu:grow, default, 10dlu", "0dlu, default, 4dlu"));
		buttonPanel.add(closeButton, "2,2");
		buttonPanel.setBackground(LauncherUtil.LAUNCHER_BG);

		JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, default"));
		mainPanel.add(view, "1,1");
		mainPanel.add(buttonPanel, "1,2");
		buttonPanel.setBackground(LauncherUtil.LAUNCHER_BG);

		getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
		getContentPane().add(mainPanel, "1,1");
		// pack sizes the frame to its preferred size first; the width check below can then only
		// widen it.
		pack();

		// For example, if pack gives a width of 450 and deriveSize(580) yields 580, the width
		// becomes 580 and the packed height is kept.
		final int minW = LauncherUtil.deriveSize(580);
		Dimension size = getSize();
		if (size.width < minW)
		{
			size.width = minW;
			setSize(size);
		}
		LauncherUtil.centerOnScreen(this, null, 0.20);
	}

	/**
	 * do a dispose sufficient to make the main frame go away
	 * 
	 */
	@Override
	public void dispose ()
	{
		// Besides hiding the window, this clears products and resets the singleton, so the next
		// launchFrame builds a fresh frame.
		log.info("UpdaterFrame - disposing view");
		setVisible(false);
		if (view != null)
		{
			view.dispose();
		}

		products.clear();
		singleton = null;
		super.dispose();
	}

	@Override
	public void fileInfoReceived (FileContainer fileContainer)
	{
		// Both file callbacks ignore the container and refresh the whole table.
		view.fileInfoUpdated();
	}

	@Override
	public void fileBlockReceived (FileContainer fileContainer)
	{
		view.fileInfoUpdated();

	}

	/**
	 * Called when the download of a product is complete.
	 * When all updates are complete the UpdaterFrame is disposed.
	 * 
	 */
	@Override
	public void updateComplete (String productScriptCommands, String productName)
	{
		log.info("UpdaterFrame - product download is complete for " + productName);

		// In test mode no product is marked complete and no latch is counted down by this method.
		if (isTestMode)
		{
			return;
		}

		//
		// find product
		ProductUpdate product = null;
		// Names match case-insensitively and only the first match is used; with no match, product
		// stays null, so the script is still written but no completion check or countdown happens.
		for (ProductUpdate wrapper : products)
		{
			if (productName.equalsIgnoreCase(wrapper.productName))
			{
				product = wrapper;
				product.updateComplete = true;
				break;
			}
		}

		//
		// create script files with update complete commands
		try
		{
			log.info("UpdaterFrame - creating script command files for " + productName);
			// If script creation throws, the catch block below still runs the completion check and
			// the countdown before rethrowing, so a thread waiting on the latch is released either
			// way.
			ScriptFileGenerator.createProductScriptWithCommands(productScriptCommands, productName);
		}
		catch (Throwable t)
		{
			//
			// check the update list to see if all updates are complete
			if (product != null)
			{
				log.info("UpdaterFrame - checking if all product downloads are complete");
				boolean allComplete = true;
				for (ProductUpdate wrapper : products)
				{
					if (!wrapper.updateComplete)
					{
						allComplete = false;
					}
				}
				if (allComplete)
				{
					log.info("UpdaterFrame - all product downloads are complete");
					dispose();
				}
				else
				{
					log.info("UpdaterFrame - not all product downloads are complete - still monitoring downloads");
				}

				//
				// count down the completion latch
				if (product.updateCompletionLatch != null)
				{
					log.info("UpdaterFrame - notify download complete count down " + productName);
					product.updateCompletionLatch.countDown();
				}
			}

			//
			// re throw
			throw t;
		}

		//
		// check the update list to see if all updates are complete
		if (product != null)
		{
			log.info("UpdaterFrame - checking if all product downloads are complete");
			boolean allComplete = true;
			// Stops at the first product not yet done; allComplete stays true only when every
			// listed product has been flagged.
			for (ProductUpdate wrapper : products)
			{
				if (!wrapper.updateComplete)
				{
					allComplete = false;
					break;
				}
			}
			if (allComplete)
			{
				log.info("UpdaterFrame - all product downloads are complete");
				// dispose empties products and clears the singleton, so later launches start from
				// a new frame with an empty list.
				dispose();
			}
			else
			{
				log.info("UpdaterFrame - not all product downloads are complete - still monitoring downloads");
			}

			//
			// count down the completion latch
			if (product.updateCompletionLatch != null)
			{
				log.info("UpdaterFrame - notify download complete count down " + productName);
				// One countDown per completed product; a latch created with a count of N releases
				// its waiters after N such completions.
				product.updateCompletionLatch.countDown();
			}
		}
	}

	private String getPackageVersion ()
	{
		Package p = getClass().getPackage();
		// The specification version comes from the jar manifest and is null when it has no such
		// attribute, for example when running from unpacked classes.
		String pkgVersion = p.getSpecificationVersion();
		if (pkgVersion == null)
		{
			pkgVersion = " [ development ] ";
		}
		log.info("running updater version " + pkgVersion);
		return pkgVersion;
	}

	/**
	 * The public entry point always runs with test mode off.
	 */
	public static void launchFrame (String productName, List<FileContainer> updateFileList, CountDownLatch updateCompletionLatch, boolean checkNow)
	{
		launchFrame(productName, updateFileList, updateCompletionLatch, checkNow, false);
	}

	private static void launchFrame (String productName, List<FileContainer> updateFileList, CountDownLatch updateCompletionLatch, boolean checkNow, boolean isTestMode)
	{

		/*
		 * This has to be done inside invokeLater so that it is performed in the swing thread.
		 * Swing is not thread-safe.
		 */
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				// A failure to switch look and feel is ignored and the current one stays in use.
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Exception e)
			{
			}

			ProductUpdate productUpdate = new ProductUpdate();
			productUpdate.productName = productName;
			productUpdate.updateFileList = updateFileList;
			productUpdate.updateCompletionLatch = updateCompletionLatch;

			UpdaterFrame frame = getSingleton(isTestMode);
			frame.addProduct(productUpdate, checkNow);
			// With checkNow false the files are added and the updater started, but the frame is
			// not made visible here.
			if (checkNow)
			{
				try
				{
					// If always-on-top is refused by a SecurityException, the frame is still
					// shown, just without that setting.
					frame.setAlwaysOnTop(true);
				}
				catch (SecurityException se)
				{
				}

				frame.setVisible(true);
			}
		});
	}

	/**
	 * Demonstration run in test mode: two products whose files carry preset test percentages, with
	 * no Updater threads started.
	 */
	public static void main (String[] args)
	{
		// These are being called inline so we will not have some in the swing thread and some in Main non swing thread.
		// This has to be done in order to make sure we do not cause race conditions between swing components.
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Exception e)
			{
			}

			FileContainer rentazoFile = new FileContainer("Release");
			rentazoFile.setFileName("rentazo.jar");
			rentazoFile.setTestPercentComplete(100);
			FileContainer dclientFile = new FileContainer("Release");
			dclientFile.setFileName("dclient.jar");
			dclientFile.setDescription("DClient.jar");
			dclientFile.setTestPercentComplete(0);

			List<FileContainer> fileListA = new ArrayList<>();
			fileListA.add(rentazoFile);
			fileListA.add(dclientFile);

			FileContainer betaFile = new FileContainer("Beta");
			betaFile.setFileName("startup_RentazoBeta.properties");
			betaFile.setTestPercentComplete(60);

			List<FileContainer> fileListB = new ArrayList<>();
			fileListB.add(betaFile);
			
			// Nothing here waits on this latch, and in test mode updateComplete never counts it
			// down.
			CountDownLatch updateCompletionLatch = new CountDownLatch(3);
			// Each launchFrame queues its own event-thread task, so both run after this one; the
			// first creates the frame in test mode and the second reuses it.
			launchFrame(rentazoFile.getProductName(), fileListA, updateCompletionLatch, true, true);
			launchFrame(betaFile.getProductName(), fileListB, updateCompletionLatch, true, true);
		});
	}

}
