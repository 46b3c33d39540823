/*
 * Builds a developer-only Swing frame with a shared output text area in the center and, on the
 * left, a task-pane column of clickable actions, value spinners and hotkey labels. Each action is
 * a small AbstractAction class. When clicked, it reads or changes live application state, such as
 * the master user's settings, portfolios, OE server connection flags and caches, and most actions
 * append their result to the shared textBox. Window bounds are read from a per-user properties
 * file when the window is built and written back when it closes. Two static helpers outlive any
 * one window: a global key listener that forwards Ctrl+Alt keys to DebugWindowKeyEvents, and an
 * ErrorCatcher that can stand in for System.err. A main entry point runs a settings-data check
 * harness.
 */
package com.rentazo.fa.view.util;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.common.data.traderstatus.SimplifiedStatusMessageForStream;
import com.rentazo.common.data.traderstatus.TraderStatusCache;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.BSxASTotalAD;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioDataImpl;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.auth.AuthSubscriber;
import com.rentazo.fa.data.connection.ConnectionUtil;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.fa.data.oe.HazyAccountSubscriptionManager;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.LibraryEntry;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.orderlibrary.PrimaryNode;
import com.rentazo.fa.data.oe.orderlibrary.SecondaryNode;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.positions.OEFieldDataCollectionAggregationGroups;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.tm.calculator.provider.PairsOrderCalculatorProvider;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLayouts;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.event.ShutdownEventListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageEventFactory;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.RootViewList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.debug.OEUserFieldDebugFrame;
import com.rentazo.fa.view.launchwindow.LaunchWindowFromURL;
import com.rentazo.fa.view.oe.DoneAwayImporter;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.oe.fx.FxMsgTest;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.pms.dvadapter.DVDataMultiplexer;
import com.rentazo.fa.view.settingsdata.SDCTabbedPaneContainer;
import com.rentazo.fa.view.settingsdata.SettingsAdminParent;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.settingsdata.api.AuthServerDataImpl;
import com.rentazo.settingsdata.api.SSTesterUtils;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.PanelBorderDisplayer;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * The DebugWindow is a window where a developer can perform checks, tracing or
 * testing in order to verify modifications to the system. To add a tool, create a
 * succinctly named private class that extends AbstractAction and add it to the
 * DebugTaskPane.
 */
public class DebugWindow extends JFrame implements MouseListener, WindowListener {


  /**
   * Computed once, when the class is initialised. SettingsDataDialog also builds its own title
   * from it.
   */
  private static final String TITLE = SystemCheck.getApplicationFrameTitle() + " - Debug Window";
  /**
   * Resolves to <user.home>/.rentazo/debugWindow.properties. The directory may not exist until the
   * first save creates it.
   */
  private static final File PROPERTIES_FILE = new File(System.getProperty("user.home") + File.separatorChar + ".rentazo" + File.separatorChar + "debugWindow.properties");
  /**
   * Static, so its started state carries over when one debug window is closed and another is
   * opened. ErrorCatcherAction reads it to choose its label. The ErrorCatcher captures System.err
   * as it stands when DebugWindow is initialised.
   */
  private static final ErrorCatcher errorCatcher = new ErrorCatcher();
  /**
   * One instance is shared by GlobalEventListener, which dispatches key codes to it, and by
   * DebugTaskPane, which lists its hotkeys as labels.
   */
  private static final DebugWindowKeyEvents debugKeyEvents = new DebugWindowKeyEvents();
  /**
   * A null value means no listener is installed. toggleGlobalEventListener uses this null check as
   * its only installed/removed flag.
   */
  private static GlobalEventListener globalEventListener;
  /**
   * Holds every key loaded from PROPERTIES_FILE. saveProperties overwrites only the four window
   * keys and stores the whole object, so any other keys read from the file are written back
   * unchanged.
   */
  private final Properties properties = new Properties();
  /**
   * The output sink for nearly every action and popup in this class. It is assigned in
   * initComponents, before any action can be clicked.
   */
  private JTextArea textBox = null;
  /**
   * Captured once in the constructor. MemoryAction reads free, total and max memory from it, and
   * GarbageCollectAction calls gc on it.
   */
  private Runtime runtime = null;

  /**
   * Initialize the DebugWindow.
   */
  public DebugWindow() {
    // The title is fixed at construction. It includes the application frame title from
    // SystemCheck, followed by the debug suffix.
    super(TITLE);
    this.setIconImages(ImageUtil.getProgramIcons());

    this.runtime = Runtime.getRuntime();
    // initComponents must run before loadProperties. It sets the 720x480 default size, which
    // loadProperties then replaces with any saved width and height.
    this.initComponents();
    this.loadProperties();
    // The frame is shown only after the saved bounds are applied, so it appears directly at the
    // restored location and size.
    this.setVisible(true);
  }

  /**
   * Lays out the text area in the center and the scrollable task pane on the west side. It also
   * registers this window as the mouse listener for the popup menu and as the window listener that
   * saves bounds on close.
   */
  private void initComponents() {
    Container contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    this.textBox = new JTextArea();
    // Registering on the text area itself means right-clicks elsewhere in the frame show no popup.
    // Only the text area offers cut, copy and paste.
    this.textBox.addMouseListener(this);

    JScrollPane textScrollPane = new JScrollPane(this.textBox);
    // DebugTaskPane is an inner class, so every action it creates is bound to this window instance
    // and writes to this window's textBox.
    JScrollPane scrollPane = new JScrollPane(new DebugTaskPane());

    contentPane.add(textScrollPane, BorderLayout.CENTER);
    contentPane.add(scrollPane, BorderLayout.WEST);

    this.setSize(720, 480);
    // Of all the WindowListener callbacks, only windowClosing does anything; it persists the
    // window bounds.
    this.addWindowListener(this);

  }

  /**
   * Reads the "ShutdownTime" integer from the "ShutdownSettings" entry of the master user's type-0
   * settings collection. It returns 0 when there is no master user or no such entry; for example,
   * a stored value of 17 yields 17. ShutdownTimeSpinner uses the result as the initial hour.
   */
  private int getShutdownTimeHour() {
    int hour = 0;
    if (UserData.getMasterUser() != null) {
      SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
      SettingsData settingsData = settingsCollection.get("ShutdownSettings");
      if (settingsData != null) {
        hour = settingsData.getInt("ShutdownTime", 0);
      }
    }
    return hour;
  }

  /**
   * Mirrors getShutdownTimeHour but reads "ShutdownTimeMinute", again defaulting to 0.
   * saveShutdownTime writes both keys back together.
   */
  private int getShutdownTimeMinute() {
    int minute = 0;
    if (UserData.getMasterUser() != null) {
      SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
      SettingsData settingsData = settingsCollection.get("ShutdownSettings");
      if (settingsData != null) {
        minute = settingsData.getInt("ShutdownTimeMinute", 0);
      }
    }
    return minute;
  }

  /**
   * Runs only when the file exists. The location is restored only when both x and y are present,
   * and the size only when both width and height are present. An IOException is logged and leaves
   * the defaults from initComponents in place.
   */
  private void loadProperties() {
    if (PROPERTIES_FILE.exists()) {
      // Try-with-resources closes the input stream whether loading succeeds or throws.
      try (InputStream inputStream = new FileInputStream(DebugWindow.PROPERTIES_FILE)) {
        this.properties.load(inputStream);
        String windowLocationX = this.properties.getProperty("window.location.x");
        String windowLocationY = this.properties.getProperty("window.location.y");
        // A file with window.location.x=100 but no y key leaves the window wherever the layout
        // placed it, because both coordinates are required.
        if (windowLocationX != null && windowLocationY != null) {
          int xCoord = Integer.parseInt(windowLocationX);
          int yCoord = Integer.parseInt(windowLocationY);
          this.setLocation(xCoord, yCoord);
        }
        String windowWidth = this.properties.getProperty("window.size.width");
        String windowHeight = this.properties.getProperty("window.size.height");
        // For example, width=800 and height=600 become setSize(800, 600), replacing the 720x480
        // default set earlier.
        if (windowWidth != null && windowHeight != null) {
          int width = Integer.parseInt(windowWidth);
          int height = Integer.parseInt(windowHeight);
          this.setSize(width, height);
        }
      } catch (IOException e) {
        StringOut.printException(e);
      }
    }
  }

  /**
   * Copies the current location and size into four string properties, then stores the whole
   * Properties object to PROPERTIES_FILE. The createIfNecessary argument allows exactly one retry
   * after the parent directories are created.
   */
  private void saveProperties(boolean createIfNecessary) {
    // Declared outside the try so the finally block can close it. It stays null when opening the
    // file throws.
    OutputStream outputStream = null;
    Point windowLocation = this.getLocation();
    Dimension windowSize = this.getSize();
    try {
      this.properties.setProperty("window.location.x", String.valueOf(windowLocation.x));
      this.properties.setProperty("window.location.y", String.valueOf(windowLocation.y));
      this.properties.setProperty("window.size.width", String.valueOf(windowSize.width));
      this.properties.setProperty("window.size.height", String.valueOf(windowSize.height));
      outputStream = new FileOutputStream(DebugWindow.PROPERTIES_FILE);
      // Passing null as the comment writes no custom header line before the key/value pairs.
      this.properties.store(outputStream, null);
    } catch (FileNotFoundException fileNotFoundException) {
      // A missing .rentazo directory surfaces as FileNotFoundException. The parent directories are
      // created and the save is retried once with createIfNecessary false, which stops further
      // recursion.
      if (createIfNecessary) {
        // The mkdirs result is not checked. If the directories still cannot be made, the retry
        // fails in the same way, and with createIfNecessary false it falls through without
        // logging.
        DebugWindow.PROPERTIES_FILE.getParentFile().mkdirs();
        // The nested call runs its own finally block for its own stream. This outer call's finally
        // then runs with its outputStream still null.
        this.saveProperties(false);
      }
    } catch (IOException ioException) {
      StringOut.printException(ioException);
    } finally {
      Util.closeStream(outputStream);
    }
  }

  /**
   * Builds a fresh type-0 "ShutdownSettings" entry that always holds both hour and minute, so
   * changing one spinner re-saves the other's current value too. The entry is stored through the
   * master user before ShutdownEventListener.setupShutdownTime is called, so that call runs after
   * the new values are saved.
   */
  private void saveShutdownTime(int shutdownHour, int shutdownMinute) {
    SettingsData settingsData = new SettingsData(0, "ShutdownSettings", true);
    settingsData.putInt("ShutdownTime", shutdownHour);
    settingsData.putInt("ShutdownTimeMinute", shutdownMinute);
    UserData.getMasterUser().saveSetting(settingsData);
    ShutdownEventListener.setupShutdownTime();
  }

  /**
   * Formats a field as name, decimal value and hex value. For example, a static int X = 26 gives
   * "X  26   0x1a". Passing the Field itself as the target works for static fields, because
   * Field.getInt ignores the target for statics. If getInt throws, the exception is logged and the
   * builder stays empty, so the method returns "".
   */
  private static String formatField(Field field) {
    StringBuilder buf = new StringBuilder();
    try {
      buf.append(field.getName() + "  " + field.getInt(field) + "   0x" + Integer.toHexString(field.getInt(field)));
    } catch (IllegalArgumentException | IllegalAccessException e) {
      StringOut.printException(e);
    }
    return buf.toString();
  }

  /**
   * Returns false as soon as any character is a letter, and true otherwise, including for "" or
   * strings such as "12-3". For example, "0x1F" returns false because of the 'x', which is why
   * OEMessageInfoAction checks the "0x" prefix before calling this.
   */
  private boolean isNumber(String string) {
    char[] charArray = string.toCharArray();
    for (int i = 0; i < charArray.length; i++) {
      if (Character.isLetter(charArray[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Deletes every entry in the master user's collection of the given type whose name equals the
   * given name. It then appends a summary to the text area.
   */
  private void deleteSetting(int type, String name) {
    StringBuilder buf = new StringBuilder();
    buf.append("Settings Data Type: " + type + "\n");

    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(type);
    Enumeration<SettingsData> enumeration = settingsCollection.elements();
    // Starts at 1 and is post-incremented per deletion, so count - 1 is the number deleted. Two
    // matches print "1: deleted", "2: deleted" and then "------2--------"; no match prints
    // "------0--------".
    int count = 1;

    while (enumeration.hasMoreElements()) {
      SettingsData settingsData = enumeration.nextElement();
      if (settingsData.getName().equals(name)) {
        buf.append(count++ + ": deleted: " + settingsData.getName() + "\n");
        // The deletion goes through the DataSource that owns this setting entry, as returned by
        // getUserData.
        DataSource userData = settingsData.getUserData();
        userData.deleteSetting(settingsData);
      }
    }
    buf.append("------" + (count - 1) + "--------\n");
    this.textBox.append(buf.toString());

  }

  /**
   * Recursively prints the order-library tree. A SecondaryNode prints its order attributes at a
   * four-space offset. Any other entry prints "Node: name" with no offset, because offset is only
   * set in the secondary branch. Indentation does not grow with tree depth.
   */
  private void displayLibraryEntry(LibraryEntry libraryEntry) {
    String offset = "";
    OrderAttributes attributes = null;
    Enumeration<?> enumeration = null;
    if (libraryEntry instanceof SecondaryNode) {
      offset = "    ";
      attributes = ((SecondaryNode) libraryEntry).getOrderAttributes();
    } else {
      // Each line in this method is written both to the StringOut log and to the text area.
      StringOut.println(offset + "Node: " + libraryEntry.getName());
      this.textBox.append(offset + "Node: " + libraryEntry.getName() + "\n");
    }
    if (attributes != null) {
      this.displayOrderAttributes(offset, attributes);
    }
    // Children are walked for every entry, so a secondary node's own children are printed too.
    enumeration = libraryEntry.children();
    while (enumeration.hasMoreElements()) {
      this.displayLibraryEntry((LibraryEntry) enumeration.nextElement());
    }
  }

  /**
   * Prints a "name:destination" header at the given offset, then each attribute indented by four
   * more spaces, prefixed by its guessed OEMessageInfo field name. Attributes appear in the
   * iteration order of the keySet.
   */
  private void displayOrderAttributes(String offset, OrderAttributes attributes) {
    StringOut.println(offset + attributes.getName() + ":" + attributes.getDestination());
    this.textBox.append(offset + attributes.getName() + ":" + attributes.getDestination() + "\n");

    Set<Object> set = attributes.keySet();
    offset = offset + "    ";
    for (Object key : set) {
      // Every value in the attributes map is cast to AbstractAttribute, so the map must hold only
      // attribute objects.
      AbstractAttribute attribute = (AbstractAttribute) attributes.get(key);
      StringOut.println(offset + DebugWindow.guessFieldName(attribute.getID()) + attribute);
      this.textBox.append(offset + DebugWindow.guessFieldName(attribute.getID()) + attribute + "\n");
    }
  }

  /**
   * Does a reverse lookup of fieldID among OEMessageInfo's declared fields and lists every field
   * whose int value matches. For example, id 26 matched by fields A and B gives "26 [0x1a] (A, B )
   * :", and no match gives "26 [0x1a] ( ) :". A field that getInt cannot read is logged and
   * skipped on every call.
   */
  private static String guessFieldName(int fieldID) {
    StringBuilder buf = new StringBuilder();
    buf.append(fieldID + " [0x" + Integer.toHexString(fieldID) + "] (");
    Class<?> clazz = OEMessageInfo.class;
    Field[] fields = clazz.getDeclaredFields();
    boolean needComma = false;
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      try {
        int fieldVal = field.getInt(field);
        if (fieldVal == fieldID) {
          // The flag puts a comma before every match after the first, so the names are
          // comma-separated with no leading separator.
          if (needComma) {
            buf.append(", ");
          }
          buf.append(field.getName());
          needComma = true;
        }
      } catch (IllegalArgumentException | IllegalAccessException accessError) {
        StringOut.printException(accessError);
      }
    }
    buf.append(" ) :");
    return buf.toString();
  }

  /**
   * Installs or removes the global event listener based on its current state.
   */
  public static void toggleGlobalEventListener() {
    // Each call flips between the two states. The listener instance itself is the state, so
    // calling this twice restores the original setup.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    if (DebugWindow.globalEventListener == null) {
      DebugWindow.globalEventListener = new GlobalEventListener();
      // With KEY_EVENT_MASK, the listener receives key events from every window in the
      // application, not just this one.
      toolkit.addAWTEventListener(DebugWindow.globalEventListener, AWTEvent.KEY_EVENT_MASK);
      StringOut.println("Global Event Listener installed.");
    } else {
      // The same instance that was added is removed. Nulling the field afterwards makes the next
      // call install a new one.
      toolkit.removeAWTEventListener(DebugWindow.globalEventListener);
      DebugWindow.globalEventListener = null;
      StringOut.println("Global Event Listener removed.");
    }
  }

  /**
   * Acts only when the event is the platform's popup trigger. The mouse callbacks call this from
   * pressed, released and clicked, because platforms differ on which of these events is the
   * trigger.
   */
  private void showPopup(MouseEvent mouseEvent) {
    if (mouseEvent.isPopupTrigger()) {
      JPopupMenu menu = new JPopupMenu();
      // The actions come from the text area's ActionMap under the standard editor-kit keys.
      // putValue renames the Action object itself, so the new label also appears wherever else
      // that same object is used.
      Action cutAction = this.textBox.getActionMap().get("cut-to-clipboard");
      cutAction.putValue(Action.NAME, "Cut");
      Action copyAction = this.textBox.getActionMap().get("copy-to-clipboard");
      copyAction.putValue(Action.NAME, "Copy");
      Action pasteAction = this.textBox.getActionMap().get("paste-from-clipboard");
      pasteAction.putValue(Action.NAME, "Paste");
      JMenuItem cutMenuItem = new JMenuItem(cutAction);
      JMenuItem copyMenuItem = new JMenuItem(copyAction);
      JMenuItem pasteMenuItem = new JMenuItem(pasteAction);
      menu.add(cutMenuItem);
      menu.add(copyMenuItem);
      menu.add(pasteMenuItem);
      // Shown at the click point, in text-area coordinates.
      menu.show(this.textBox, mouseEvent.getX(), mouseEvent.getY());
    }
  }

  /**
   * Clicked, pressed and released all route to showPopup, which ignores every event that is not
   * the popup trigger.
   */
  @Override
  public void mouseClicked(MouseEvent mouseEvent) {
    this.showPopup(mouseEvent);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
    this.showPopup(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    this.showPopup(e);
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowClosed(WindowEvent e) {
  }

  /**
   * Saving happens in windowClosing, while the frame is still intact, so getLocation and getSize
   * return the bounds the user last saw.
   */
  @Override
  public void windowClosing(WindowEvent e) {
    this.saveProperties(true);
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowOpened(WindowEvent e) {
  }

  /**
   * This will delete the settings of type 8 named "TestAction1".
   */
  class DeleteSingleIn8Action extends AbstractAction {

    public DeleteSingleIn8Action() {
      super("Delete Single in (8)");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // deleteSetting removes every matching entry, not just the first, and reports the count in
      // the text area.
      DebugWindow.this.deleteSetting(8, "TestAction1");

    }
  }

  /**
   * Will grab and show what exists in the RootViewList.
   */
  class RootViewAction extends AbstractAction {

    public RootViewAction() {
      super("RootViewList");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      StringBuilder buf = new StringBuilder();
      buf.append("----begin----\n");
      // The size is read once and printed before the enumeration. Each listed line is the runtime
      // class of a frame, not its title.
      int compCount = RootViewList.size();
      buf.append("Items in the RootViewList: " + compCount + "\n");
      Enumeration<ILFrame> enumeration = RootViewList.getItems();
      while (enumeration.hasMoreElements()) {
        ILFrame obj = enumeration.nextElement();
        buf.append(obj.getClass() + "\n");
      }
      buf.append("----end----\n");
      DebugWindow.this.textBox.append(buf.toString());
    }
  }

  /**
   * Will print the traits for a given string for the OEMessageInfo.
   */
  class OEMessageInfoAction extends AbstractAction {

    public OEMessageInfoAction() {
      super("OEMessageInfo");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The pattern selects one of three searches. "0x1a" parses as hex 26, and "26" as decimal
      // 26; both list fields whose value is 26. Any text containing a letter does a
      // case-insensitive substring search on field names. A cancelled or empty input does nothing.
      String pattern = JOptionPane.showInputDialog(DebugWindow.this.getContentPane(), "Enter a pattern to search for in OEMessageInfo.");
      if (pattern != null && pattern.length() > 0) {
        Class<?> clazz = OEMessageInfo.class;
        Field[] fields = clazz.getDeclaredFields();

        // -1 marks the name-search mode. A numeric input that parses to -1 therefore skips the
        // value search and prints nothing.
        int target = -1;
        if (pattern.startsWith("0x")) {
          target = Integer.parseInt(pattern.substring(2), 16);
        } else if (DebugWindow.this.isNumber(pattern)) {
          target = Util.parseInt(pattern);
        } else {
          // search the names.
          for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Both sides are lower-cased, so "order" and "ORDER" find the same fields.
            if (field.getName().toLowerCase().indexOf(pattern.toLowerCase()) > -1) {
              DebugWindow.this.textBox.append(DebugWindow.formatField(field) + "\n");
            }
          }
        }

        if (target != -1) {
          for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
              // Reads every declared field of OEMessageInfo by value. Fields that getInt cannot
              // read are logged and skipped.
              int fieldVal = field.getInt(field);
              if (fieldVal == target) {
                DebugWindow.this.textBox.append(DebugWindow.formatField(field) + "\n");
              }
            } catch (IllegalArgumentException | IllegalAccessException e2) {
              StringOut.printException(e2);
            }
          }
        }
      }
    }
  }

  /**
   * Opens a popup that simulates MLS cancel, replace and complete messages.
   */
  class OEMessageSendOrderEventAction extends AbstractAction {

    public OEMessageSendOrderEventAction() {
      super("OEMessageSendOrder");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The popup is built later on the event thread. Its constructor lays it out and makes it
      // visible, so nothing else is needed here.
      SwingUtilities.invokeLater(OEMessageSelectPopup::new);
    }
  }

  /**
   * Will show the current order library.
   */
  class OrderLibraryAction extends AbstractAction {

    public OrderLibraryAction() {
      super("Order Library");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // When there is no library, the message goes to both the log and the text area.
      Library orderLibrary = OEServerConnection.getOrderLibrary();
      if (orderLibrary == null) {
        StringOut.println("No order library.");
        DebugWindow.this.textBox.append("No order library.\n");
      } else {
        // The root itself is only logged. Each direct child is cast to PrimaryNode and printed
        // with its subtree through displayLibraryEntry.
        DefaultMutableTreeNode rootEntry = (DefaultMutableTreeNode) orderLibrary.getRoot();
        StringOut.println("Root node is: " + rootEntry);
        Enumeration<?> enumeration = rootEntry.children();
        PrimaryNode primaryNode;
        while (enumeration.hasMoreElements()) {
          primaryNode = (PrimaryNode) enumeration.nextElement();
          DebugWindow.this.displayLibraryEntry(primaryNode);
        }

      }
    }
  }

  /**
   * Opens the log configuration window.
   */
  private static class ConfigureLogAction extends AbstractAction {

    public ConfigureLogAction() {
      super("Configure Logs (BETA)");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // A new configuration window is created on every click; this action keeps no reference to
      // it.
      new LogConfigurationWindow();
    }
  }

  private static class ClassicAccountAction extends AbstractAction {

    public ClassicAccountAction() {
      super("Classic Account");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Delegates entirely to the WindowManager singleton.
      WindowManager.getInstance().launchOEAccountZ();
    }
  }

  private static class ClassicPositionAction extends AbstractAction {

    public ClassicPositionAction() {
      super("Classic Position");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // The default layout is loaded before the frame is registered with WindowManager and
        // shown. Any exception during construction or loading is logged, and no frame is shown.
        OEPositionsFrame posFrame = new OEPositionsFrame();
        if (posFrame != null) {
          posFrame.loadDefaultLayout();
          WindowManager.getInstance().addWindow(posFrame);
          posFrame.setVisible(true);
        }
      } catch (Exception exception) {
        StringOut.printException(exception);
      }
    }
  }


  /**
   * A spinner from 0 to 2, seeded from the master portfolio's current print-subscription-count
   * level. Every change is written straight back to that portfolio.
   */
  class PortfolioDebugSpinnerPanel extends SpinnerPanel {

    public PortfolioDebugSpinnerPanel() {
      // Built when the task pane is built, so the debug window can only open once a master user
      // with a portfolio exists.
      super("Portfolio Debug: ", UserData.getMasterUser().getPortfolio().getPrintSubscriptionCountLevel(), 0, 2);
      this.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          UserData.getMasterUser().getPortfolio().setPrintSubscriptionCountLevel(PortfolioDebugSpinnerPanel.this.getValue());
        }
      });

    }
  }

  /**
   * A spinner from 0 to 10 over the static OEDebug.debug level. ClassPathAction.thingySomething
   * reads this level: above 1 it lists every manifest main attribute, and above 2 it also lists
   * per-entry sections.
   */
  class DebugLevelSpinnerPanel extends SpinnerPanel {

    public DebugLevelSpinnerPanel() {
      super("OE Debug: ", OEDebug.debug, 0, 10);
      this.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          OEDebug.debug = DebugLevelSpinnerPanel.this.getValue();
          // Each change is logged with the new level, so the log records when verbosity changed.
          StringOut.format("Info <%s>: OEDebug.debug level set to '%d'", DebugLevelSpinnerPanel.class.getSimpleName(), OEDebug.debug);
        }
      });
    }
  }

  /* this panel is a way to change the debug levels for the source class during execution
   */
  class DebugLevelSpinner extends SpinnerPanel {

    /**
     * The range starts at -1 rather than 0; every change goes straight to StringOut.setDevLevel.
     */
    public DebugLevelSpinner() {
      super("Dev Level: ", StringOut.getDevLevel(), -1, 10);	// Dev level in StringOut
      this.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          StringOut.setDevLevel(DebugLevelSpinner.this.getValue());
        }
      });
    }
  }

  /**
   * Will allow changing the setting for the OEServerConnection to echo the
   * response of a strategy orders child to false or true.
   */
  class ChildOrderViewAction extends AbstractAction {

    public ChildOrderViewAction() {
      super("View Child Orders");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      // A selection dialog with two choices. Cancelling returns null and changes nothing, and any
      // non-null result other than "On" turns echoing off.
      Object[] possibilities = {"On", "Off"};
      String dtitle = "Select Child Order View Setting";
      String dmsg = "Select Child Order View Setting:";
      String result = (String) JOptionPane.showInputDialog(DebugWindow.this.getContentPane(),
              dmsg, dtitle,
              JOptionPane.PLAIN_MESSAGE, null, possibilities, null);
      if (result != null) {
        if ("On".equals(result)) {
          DebugWindow.this.textBox.append("Viewing Child Orders is now on\n");
          StringOut.println("Viewing Child Orders is now on");
          // A static flag on OEServerConnection, so the change applies to the whole session until
          // it is set again.
          OEServerConnection.debugEchoStrategyChild = true;
        } else {
          DebugWindow.this.textBox.append("Viewing Child Orders is now off\n");
          StringOut.println("Viewing Child Orders is now off");
          OEServerConnection.debugEchoStrategyChild = false;
        }
      }
    }
  }

  /**
   * Will submit by an authserver an OE string.
   */
  class PushMessageAction extends AbstractAction {

    public PushMessageAction() {
      super("Push Message");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The user id and domain come from the master user. The message is a fixed query-style
      // string with placeholder values.
      String userId = UserData.getMasterUser().getUserID();
      String domain = UserData.getMasterUser().getDomain();
      String message = "ui=username&do=domain&w=oe&s=JPM@NYS&sz=2000&pr=63.00&dt=MYNEO05";
      // Looks up the subscriber by the name "AuthSubscriber" and casts it, so that subscriber must
      // be registered on the master user.
      AuthSubscriber auth = ((AuthSubscriber) UserData.getMasterUser().getSubscriber("AuthSubscriber"));
      auth.sendPushUserString(userId, domain, message);
    }
  }

  class LaunchWindowAction extends AbstractAction {

    public LaunchWindowAction() {
      super("Launch Window");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Uses the same key=value format as PushMessageAction's string, but parsed locally by
      // LaunchWindowFromURL instead of being sent out.
      LaunchWindowFromURL openwindow = new LaunchWindowFromURL("ui=username&do=domain&w=qq&s=JPM@NYS");
      openwindow.launchWindow();
    }


  }

  /**
   * Will allow changing the setting for the OEServerConnection to echo the
   * response of a strategy orders parent to false or true.
   */
  class ParentHideViewAction extends AbstractAction {

    public ParentHideViewAction() {
      super("View Parent Orders");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The result is inverted relative to the label: "On" sets hideStrategyParent to false, and
      // "Off" sets it to true.
      Object[] possibilities = {"On", "Off"};
      String dtitle = "Select Parent Order View Setting";
      String dmsg = "Select Parent Order View Setting:";
      String result = (String) JOptionPane.showInputDialog(DebugWindow.this.getContentPane(),
              dmsg, dtitle,
              JOptionPane.PLAIN_MESSAGE, null, possibilities, null);
      if (result != null) {
        if ("On".equals(result)) {
          DebugWindow.this.textBox.append("Viewing Parent Orders is now on\n");
          StringOut.println("Viewing Parent Orders is now on");
          OEServerConnection.hideStrategyParent = false;
        } else {
          DebugWindow.this.textBox.append("Viewing Parent Orders is now off\n");
          StringOut.println("Viewing Parent Orders is now off");
          OEServerConnection.hideStrategyParent = true;
        }
      }
    }
  }

  class FocusOwnerAction extends AbstractAction {

    public FocusOwnerAction() {
      super("Focus Owner");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Runs on a separate thread so the user can click into another window during each
      // five-second wait.
      FocusLooker fl = new FocusLooker();
      fl.start();
    }

    class FocusLooker extends Thread {

      @Override
      public void run() {
        // count-- > 0 with count starting at 3 gives three rounds (3, 2, 1), about fifteen seconds
        // in total.
        int count = 3;
        while (count-- > 0) {
          try {
            // If interrupted, the exception is logged and the loop goes straight on to report
            // focus for that round.
            Thread.sleep(5000);	//sleep for 5 seconds and find the focused window.
          } catch (InterruptedException e) {
            StringOut.printException(e);
          }

          KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
          DebugWindow.this.textBox.append("After sleeping for 5 seconds:\n");
          // Both the focused window and the focus owner may be null, for example when another
          // application has focus; each null is reported as "none".
          Window focusedWindow = kfm.getFocusedWindow();
          if (focusedWindow != null) {
            DebugWindow.this.textBox.append("FocusedWindow: " + focusedWindow.toString() + "\n");
          } else {
            DebugWindow.this.textBox.append("FocusedWindow: none" + "\n");
          }
          Component focusOwner = kfm.getFocusOwner();
          if (focusOwner != null) {
            DebugWindow.this.textBox.append("FocusOwner: " + focusOwner.toString() + "\n");
          } else {
            DebugWindow.this.textBox.append("FocusOwner: none" + "\n");
          }
        }
      }
    }
  }

  /**
   * Opens the simple group import dialog.
   */
  class GroupImportAction extends AbstractAction {

    public GroupImportAction() {
      super("Group Import");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The dialog is owned by this debug window. Its minimum and actual size are both set to
      // 320x240 before it is shown.
      SimpleGroupImport importDialog = new SimpleGroupImport(DebugWindow.this);
      importDialog.setMinimumSize(new Dimension(320, 240));
      importDialog.setSize(320, 240);
      importDialog.setVisible(true);
    }
  }

  /**
   * Will show what is in the master user's portfolio.
   */
  class SymbolDumpAction extends AbstractAction {

    public SymbolDumpAction() {
      super("Symbol Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));

      // The text area switches to a fixed-width font, which stays in effect for all later output.
      // The dump passes false here, while the currency dump passes true.
      DebugWindow.this.textBox.append(UserData.getMasterUser().getPortfolio().dumpAllCompact(false));
      // The hazy-account dump is appended only when such subscriptions exist.
      if (HazyAccountSubscriptionManager.hasHazySubscriptions()) {
        DebugWindow.this.textBox.append(HazyAccountSubscriptionManager.dumpAll());
      }
      // Casts the portfolio to PortfolioDataImpl, so the master user's portfolio must be that
      // implementation.
      DebugWindow.this.textBox.append(((PortfolioDataImpl) UserData.getMasterUser().getPortfolio()).dumpSymbolListStringBuilder());
    }
  }

  class CurrencySymbolDumpAction extends AbstractAction {

    public CurrencySymbolDumpAction() {
      super("Currency Symbol Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      // Identical to SymbolDumpAction's first dump, except the flag is true; nothing else is
      // appended.
      DebugWindow.this.textBox.append(UserData.getMasterUser().getPortfolio().dumpAllCompact(true));
    }
  }

  class OptionChainDumpAction extends AbstractAction {

    public OptionChainDumpAction() {
      super("Option Chain Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      // The subscriber is looked up by name. When it is absent, only the font changes and nothing
      // is printed.
      OCPortfolio ocPortfolio = ((OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio"));
      if (ocPortfolio != null) {
        DebugWindow.this.textBox.append(ocPortfolio.dumpAllCompact());
      }
    }
  }

  /**
   * Will dump what is in the pairs order calculator cache.
   */
  class PairsTMOrderAction extends AbstractAction {

    public PairsTMOrderAction() {
      super("Pairs TM Order Subscriptions");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));

      // The newline separates this dump from whatever the text area already holds.
      DebugWindow.this.textBox.append("\n");
      DebugWindow.this.textBox.append(PairsOrderCalculatorProvider.getDebugWindowCacheDump());

    }
  }

  /**
   * This dumps the contents of the PendingDataCollection. Has a dependency on
   * the PendingDataCollection class.
   */
  class PendingCollectionDumpAction extends AbstractAction {

    public PendingCollectionDumpAction() {
      super("Pending Collection Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      // Prefixed with the platform line separator so the dump starts on a new line.
      DebugWindow.this.textBox.append(System.lineSeparator() + PendingDataCollection.getInstance().dumpCollection());
    }
  }

  /**
   * This dumps the contents of the PositionDataCollection. Has a dependency on
   * the PositionDataCollection class.
   */
  class PositionCollectionDumpAction extends AbstractAction {

    public PositionCollectionDumpAction() {
      super("Position Collection Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      // Uses the same pattern as the pending dump, against the PositionDataCollection singleton.
      DebugWindow.this.textBox.append(System.lineSeparator() + PositionDataCollection.getInstance().dumpCollection());
    }
  }

  /**
   * This dumps the contents of the TraderStatusCache. Has a dependency on
   * the TraderStatusCache class.
   */
  class TraderStatusCacheDumpAction extends AbstractAction {

    public TraderStatusCacheDumpAction() {
      super("Trader Status Cache Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Set Font To Debugging font:
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      // Each entry is the target id followed immediately by the message's toString, with no
      // separator. For example, id 42 and a message printing "X" give "42X".
      DebugWindow.this.textBox.append(System.lineSeparator() + "***** Trader Status Cache *****");
      Map<Long, SimplifiedStatusMessageForStream> cache = TraderStatusCache.getStatusCache();
      for (Long targetID : cache.keySet()) {
        DebugWindow.this.textBox.append(System.lineSeparator() + targetID + "" + cache.get(targetID));
      }
      DebugWindow.this.textBox.append(System.lineSeparator() + "*****");
    }
  }

  /**
   * Moves all application windows back onto the screen.
   */
  class MoveAllWindowsOnScreenAction extends AbstractAction {

    public MoveAllWindowsOnScreenAction() {
      super("Move All Windows On Screen");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Added to the task pane only when ILFrame.isDefaultSDI is true.
      ViewUtil.moveAllWindowsOnScreen();
    }
  }

  class ClassifyFieldsAction extends AbstractAction {

    /**
     * This constructor sets no name, so the action's Action.NAME is null when it is sorted and
     * shown.
     */
    public ClassifyFieldsAction() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Clicking only writes a trace line to the log.
      StringOut.println("ClassifyFieldsAction.actionPerformed");
    }
  }

  class ClearBrokerDestinationsAction extends AbstractAction {

    public ClearBrokerDestinationsAction() {
      super("Clear Broker Dests");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Collects every plugin in the complete-actions list whose class is BrokerAction or a
      // subclass of it, keeping the list's iteration order.
      ArrayList<NeoPlugin> brokerActions = new ArrayList<>();
      NeoPluginNamedList neoPluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
      Iterator<NeoPluginDescription> iterator = neoPluginNamedList.iterator();
      while (iterator.hasNext()) {
        NeoPluginDescription neoPluginDescription = iterator.next();
        NeoPlugin neoPlugin = neoPluginDescription.getPlugin();
        Class<?> pluginClass = neoPlugin.getClass();
        if (BrokerAction.class.isAssignableFrom(pluginClass)) {
          brokerActions.add(neoPlugin);
        }
      }

      // The dialog is modal and makes itself visible in its constructor, so this line blocks until
      // the dialog closes.
      new BrokerDestDialog(brokerActions);
    }

    /**
     * Lists the collected broker actions by name. Clear empties the destinations of the selected
     * ones; Cancel closes the dialog.
     */
    class BrokerDestDialog extends NDialog implements ActionListener {
      /**
       * Row i of this list is brokerActions.get(i), because getActionNames builds the names in the
       * same order.
       */
      JList<String> completedList;
      private final List<NeoPlugin> brokerActions;

      public BrokerDestDialog(List<NeoPlugin> brokerActions) {
        // Modal and owned by the debug window.
        super(DebugWindow.this, "Broker Destinations", true);
        this.brokerActions = brokerActions;
        setResizable(false);
        JButton clearButton = new JButton("Clear");
        JButton cancelButton = new JButton("Cancel");

        clearButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());

        JPanel infoPanel = createInfoPanel();
        ArrayList<JButton> buttonList = new ArrayList<>();
        buttonList.add(clearButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(infoPanel, BorderLayout.CENTER);

        setSize(380, 310);
        setDefaultLocation(DebugWindow.this);
        setVisible(true);
      }

      private JPanel createInfoPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JLabel prompt = new JLabel("Select the actions from which you wish to clear the destinations.");
        List<String> actionNames = getActionNames();
        completedList = new JList<>(actionNames.toArray(new String[actionNames.size()]));
        // Preselects every row. With no broker actions the end index is -1, and the default
        // selection model then leaves nothing selected.
        completedList.setSelectionInterval(0, brokerActions.size() - 1);
        JScrollPane scrollPane = new JScrollPane(completedList);

        mainPanel.add(prompt, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        return mainPanel;
      }

      private List<String> getActionNames() {
        List<String> actionNames = new ArrayList<>();
        for (NeoPlugin neoPlugin : brokerActions ) {
          actionNames.add(neoPlugin.getName());
        }
        return actionNames;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // The action command defaults to the button text. Clear leaves the dialog open so more
        // rows can be cleared; any other command, which here is Cancel, disposes it.
        if ("Clear".equals(actionCommand)) {
          int[] selectedIndicies = completedList.getSelectedIndices();
          for( int i = 0; i < selectedIndicies.length; i++ ) {
            // Each selected index maps back to the same position in brokerActions.
            NeoPlugin neoPlugin = brokerActions.get(selectedIndicies[i]);
            if (neoPlugin instanceof BrokerAction) {
              clearDestinations( (BrokerAction) neoPlugin );
            }
          }
        } else {
          dispose();
        }
      }
    }

    /**
     * Clears the collections returned by getValueSet for the attributes with ids 241 and 318,
     * skipping either one when the action lacks it. The action is then added back to the master
     * user's complete-actions list.
     */
    public void clearDestinations(BrokerAction brokerAction) {
      OrderAttributes attributes = (OrderAttributes) brokerAction.getAttributes();
      StringAttribute excludedDestinationsAttribute = (StringAttribute) attributes.getAttribute(241);
      StringAttribute includedDestinationsAttribute = (StringAttribute) attributes.getAttribute(318);
      if( excludedDestinationsAttribute != null ) {
        Collection<Object> excludedDestinations = excludedDestinationsAttribute.getValueSet();
        excludedDestinations.clear();
      }
      if( includedDestinationsAttribute != null ) {
        Collection<Object> includedDestinations = includedDestinationsAttribute.getValueSet();
        includedDestinations.clear();
      }
      NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
      completedList.add(brokerAction);
    }
  }

  /**
   * Starts or stops catching output written to System.err.
   */
  class ErrorCatcherAction extends AbstractAction {

    public ErrorCatcherAction() {
      super("Error Catcher");
      // The initial label depends on the shared static catcher, so a reopened window shows Stop
      // when the catcher is still running.
      if (DebugWindow.errorCatcher.isStarted()) {
        this.putValue(Action.NAME, "Stop Error Catcher");
      } else {
        this.putValue(Action.NAME, "Start Error Catcher");
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Each click flips the catcher and relabels the link to name the next click's effect.
      if (DebugWindow.errorCatcher.isStarted()) {
        DebugWindow.errorCatcher.stop();
        this.putValue(Action.NAME, "Start Error Catcher");
        DebugWindow.this.textBox.append("Error catcher stopped\n");
      } else {
        DebugWindow.errorCatcher.start();
        this.putValue(Action.NAME, "Stop Error Catcher");
        DebugWindow.this.textBox.append("Error catcher started\n");
      }
    }
  }

  /**
   * Lists the field ids of type 7 that share a title.
   */
  class DuplicateCBFieldTitles extends AbstractAction {

    public DuplicateCBFieldTitles() {
      super("Duplicate CB Titles");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Clears the output first. Every title is then compared case-insensitively with every other
      // type-7 title, so each duplicate pair prints twice. For example, ids 10 and 20 titled "Bid"
      // produce one block listing 10 then 20, and another listing 20 then 10.
      DebugWindow.this.textBox.setText("");
      FieldID[] fields = FieldIDList.elements(7);
      for (int i = 0; i < fields.length; i++) {
        FieldID fid = fields[i];
        String title = fid.getTitle();
        for (int j = 0; j < fields.length; j++) {
          if (i != j && title.equalsIgnoreCase(fields[j].getTitle())) {
            DebugWindow.this.textBox.append("StrId: " + fid.getStringID() + " Title: " + fid.getTitle()
                    + " id: " + fid.getID() + "  id: " + fields[j].getID());
            DebugWindow.this.textBox.append("\r\n-------------------\r\n");
          }
        }
      }
    }
  }

  /**
   * A PrintStream that wraps the System.err captured at construction. start swaps it in as
   * System.err and stop restores the captured stream. Every write still reaches the original
   * stream, records the time, and starts a watcher thread. The watcher waits for DELAY
   * milliseconds with no new output, then calls triggerBreakPoint, whose body is empty, giving a
   * debugger one place to stop after a burst of error output.
   */
  private static class ErrorCatcher extends PrintStream {

    /**
     * Captured once, when the static catcher is built during DebugWindow's class initialisation.
     * stop restores this stream even if System.err was changed later by other code.
     */
    private final PrintStream originalSystemErr = System.err;
    /**
     * Required quiet period after the last write. The watcher checks every 100 ms, so with the
     * last write at t=0 the checks at about 0, 100, 200 and 300 ms fail and the one at about 400
     * ms passes.
     */
    private static final long DELAY = 333L;
    private boolean incomingMessage = false;
    private boolean isStarted = false;
    private long lastSent;

    public ErrorCatcher() {
      super(System.err);
    }

    public void start() {
      System.setErr(this);
      this.isStarted = true;
    }

    public void stop() {
      System.setErr(this.originalSystemErr);
      this.isStarted = false;
    }

    private void waitForMessageToFinish() {
      new Thread() {

        @Override
        public void run() {
          // Each check reads the shared lastSent, so a write during the wait extends it.
          while (System.currentTimeMillis() - ErrorCatcher.this.lastSent < DELAY) {
            try {
              Thread.sleep(100L);
            } catch (InterruptedException ie) {
              StringOut.printException(ie);
            }
          }
          ErrorCatcher.this.triggerBreakPoint();
        }
      }.start();
    }

    private void triggerBreakPoint() {
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
      // The bytes are passed through first, so console output is unchanged whether or not the
      // catcher is started.
      super.write(buffer, offset, length);		// allow normal print to occur
      this.lastSent = System.currentTimeMillis();
      // The flag is set and cleared within this same call. On a single thread, each write
      // therefore reaches waitForMessageToFinish and starts its own watcher.
      if (!this.incomingMessage) {
        this.incomingMessage = true;
        this.waitForMessageToFinish();
        this.incomingMessage = false;
      }
    }

    public boolean isStarted() {
      return this.isStarted;
    }
  }

  /**
   * Orders actions by their name.
   */
  private class ActionNameComparator implements Comparator<AbstractAction> {
    /**
     * Decides the ordering of non-null names; its rules are its own.
     */
    StringComparator stringComparator = new StringComparator();

    @Override
    public int compare(AbstractAction o1, AbstractAction o2) {
      // Null actions sort first. For example, (null, a) gives -1, (a, null) gives 1 and (null,
      // null) gives 0.
      if (o1 == null) {
        if (o2 == null) {
          return 0;
        }
        return -1;
      }
      if (o2 == null) {
        return 1;
      }
      Object name1 = o1.getValue(Action.NAME);
      Object name2 = o2.getValue(Action.NAME);
      return this.stringComparator.compare(name1, name2);
    }
  }

  /**
   * Task pane holding the spinners, the hotkeys and the debug actions.
   */
  private class DebugTaskPane extends JXTaskPaneContainer {

    public DebugTaskPane() {
      super();

      // All panes are built during construction, which happens inside DebugWindow.initComponents.
      this.init();
    }

    /**
     * Builds three task panes. "Actions" holds a fixed-order top group, a blank spacer, and then
     * the name-sorted main group. "Spinners" holds the four value spinners, and "Hotkeys" is
     * collapsed by default. The add calls at the end set the vertical order: Spinners, Hotkeys,
     * then Actions.
     */
    private void init() {
      JXTaskPane actionPane = new JXTaskPane();
      actionPane.setTitle("Actions");
      actionPane.getContentPane().setBackground(Color.white);

      // The top group keeps its insertion order and is never sorted.
      ArrayList<AbstractAction> topList = new ArrayList<>();
      topList.add(DebugWindow.this.new SettingsDataAction());
      topList.add(DebugWindow.this.new SymbolDumpAction());
      topList.add(DebugWindow.this.new CurrencySymbolDumpAction());
      topList.add(DebugWindow.this.new OptionChainDumpAction());
      topList.add(DebugWindow.this.new DepthOfBookSubscription());
      topList.add(DebugWindow.this.new ClearAction());

      ArrayList<AbstractAction> sortedList = new ArrayList<>();

      sortedList.add(DebugWindow.this.new PairsTMOrderAction());
      sortedList.add(DebugWindow.this.new MemoryAction());
      sortedList.add(DebugWindow.this.new GarbageCollectAction());
      sortedList.add(DebugWindow.this.new MMRefreshStatus());
      sortedList.add(DebugWindow.this.new ClassPathAction());
      sortedList.add(DebugWindow.this.new PathAction());
      sortedList.add(DebugWindow.this.new SystemPropertiesAction());
      sortedList.add(DebugWindow.this.new DisplayBordersAction());
      sortedList.add(DebugWindow.this.new UndisplayBordersAction());
      sortedList.add(DebugWindow.this.new RootViewAction());
      sortedList.add(DebugWindow.this.new ChildOrderViewAction());
      sortedList.add(DebugWindow.this.new ParentHideViewAction());
      sortedList.add(DebugWindow.this.new LaunchWindowAction());
      sortedList.add(DebugWindow.this.new PushMessageAction());
      sortedList.add(DebugWindow.this.new FocusOwnerAction());
      sortedList.add(DebugWindow.this.new GroupImportAction());
      sortedList.add(DebugWindow.this.new ClassifyFieldsAction());
      sortedList.add(DebugWindow.this.new ClearBrokerDestinationsAction());
      sortedList.add(DebugWindow.this.new ErrorCatcherAction());
      // Static nested actions are created with plain new. Inner ones need DebugWindow.this because
      // they use the window's textBox or other instance members.
      sortedList.add(new OEFieldAction());
      sortedList.add(DebugWindow.this.new AggregrationGroupDump());
      sortedList.add(new OEMessageStoreAction());
      sortedList.add(DebugWindow.this.new OEMessageInfoAction());
      sortedList.add(DebugWindow.this.new OEMessageSendOrderEventAction());
      sortedList.add(DebugWindow.this.new OrderLibraryAction());
      sortedList.add(new ClassicAccountAction());
      sortedList.add(new ClassicPositionAction());
      sortedList.add(DebugWindow.this.new DuplicateCBFieldTitles());
      sortedList.add(DebugWindow.this.new BrowseAnalyticsAction());
      sortedList.add(new NewLoadDoneAwayAction());
      sortedList.add(new SymbolDataWhackerAction());
      sortedList.add(new ConfigureLogAction());
      sortedList.add(new UpdateUI());
      sortedList.add(DebugWindow.this.new DoubleConverter());
      sortedList.add(DebugWindow.this.new SimulateFailover());
      sortedList.add(DebugWindow.this.new SimulateOEServiceUpdate());
      sortedList.add(DebugWindow.this.new SimulatePendingServiceFailover());
      sortedList.add(DebugWindow.this.new SimulateSendDebug());
      sortedList.add(DebugWindow.this.new SimulateOEDisconnect());
      sortedList.add(DebugWindow.this.new DebugOptionsBSxAS());

      sortedList.add(DebugWindow.this.new RefreshPendingCollection());
      sortedList.add(new CreateFunkyPortfolioName());
      sortedList.add(DebugWindow.this.new BrowseDestinationsAction());
      sortedList.add(DebugWindow.this.new DisableOEKeepAlive());


      sortedList.add(DebugWindow.this.new CurrencyAction());
      sortedList.add(DebugWindow.this.new ExchangeAction());
      sortedList.add(DebugWindow.this.new ShowNetwork());
      sortedList.add(DebugWindow.this.new ShowEmbeddedProfiler());
      // Boolean.valueOf accepts "true" in any letter case, so -Dfx=TRUE adds the FX harness but
      // "yes" does not. The property is read only when the pane is built.
      if (Boolean.valueOf(System.getProperty("fx", "false"))) {
        sortedList.add(DebugWindow.this.new FXTestAction());
      }
      sortedList.add(DebugWindow.this.new SetSystemProperty());
      sortedList.add(DebugWindow.this.new PendingCollectionDumpAction());
      sortedList.add(DebugWindow.this.new PositionCollectionDumpAction());
      sortedList.add(DebugWindow.this.new PendingRequestsDump());
      sortedList.add(DebugWindow.this.new DVDataMultiplexerMetadata());
      sortedList.add(DebugWindow.this.new TraderStatusCacheDumpAction());

      // This link exists only in SDI mode, decided once when the pane is built.
      if (ILFrame.isDefaultSDI()) {
        sortedList.add(DebugWindow.this.new MoveAllWindowsOnScreenAction());
      }


      // Make it easier to debug amongst the list:
      Collections.sort(sortedList, DebugWindow.this.new ActionNameComparator());

      // add hyperlinks for each abstract action
      topList.forEach((action) -> {
        actionPane.add(new JXHyperlink(action));
      });
      // The blank label separates the fixed top group from the sorted group.
      actionPane.add(new JLabel(" "));
      sortedList.forEach((action) -> {
        // sortedList was sorted by ActionNameComparator just above, so these links appear in name
        // order. Collections.sort is stable, so actions with equal names keep their insertion
        // order.
        actionPane.add(new JXHyperlink(action));
      });
      actionPane.add(new JLabel(" "));

      JXTaskPane buttonPane = new JXTaskPane();
      buttonPane.setTitle("Spinners");
      // Each spinner reads its live value once here, such as the portfolio level, OEDebug.debug,
      // the dev level and the saved shutdown time. Later changes made elsewhere do not show until
      // the window is rebuilt.
      buttonPane.add((new PortfolioDebugSpinnerPanel()));
      buttonPane.add(DebugWindow.this.new DebugLevelSpinner());
      buttonPane.add(DebugWindow.this.new ShutdownTimeSpinner());
      buttonPane.add(DebugWindow.this.new DebugLevelSpinnerPanel());

      JXTaskPane hotKeyPane = new JXTaskPane();
      hotKeyPane.setTitle("Hotkeys");
      hotKeyPane.getContentPane().setBackground(Color.white);
      // Takes the labels from the same DebugWindowKeyEvents instance that GlobalEventListener
      // dispatches to, so the list matches the handled keys.
      List<String> hotKeyList = DebugWindow.debugKeyEvents.getHotkeyList();
      hotKeyList.forEach((hotKey) -> {
        JLabel label = new JLabel(hotKey);
        label.setForeground(Color.black);
        hotKeyPane.add(label);
      });
      hotKeyPane.setCollapsed(true);

      // The add order sets the stacking order in the container.
      this.add(buttonPane);
      this.add(hotKeyPane);
      this.add(actionPane);
    }
  }

  private class ClearAction extends AbstractAction {
    public ClearAction() {
      super("Clear Log Area");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Replaces everything with an empty string; the font chosen by earlier dumps stays in
      // effect.
      DebugWindow.this.textBox.setText("");
    }
  }

  private static class OEFieldAction extends AbstractAction {

    public OEFieldAction() {
      super("OE Field");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Opens a new OEUserFieldDebugFrame on each click without keeping a reference.
      new OEUserFieldDebugFrame();
    }
  }

  private class AggregrationGroupDump extends AbstractAction {
    public AggregrationGroupDump() {
      super("Aggregation Group Info");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Built later on the event thread, with no reference kept.
      SwingUtilities.invokeLater(() -> {
        new AggregationGroupDebugging();
      });
    }

  }

  private static class OEMessageStoreAction extends AbstractAction {
    public OEMessageStoreAction() {
      super("OEMessage Store");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Posts a service-changed event keyed by OEServiceChangedEvent.EVENT_STRING, with the string
      // "DEBUG.show.message.store" and this action as its payload. The rest of the output goes to
      // StringOut, not to the text area.
      OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "DEBUG.show.message.store", this);
      EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
      OEFieldDataCollectionAggregationGroups collection = OEFieldDataCollectionAggregationGroups.getInstance();
      StringOut.println(collection.toString());
      PositionDataCollection pdc = PositionDataCollection.getInstance();
      // The null check guards the dump when no position collection instance exists.
      if (pdc != null) {
        pdc.dumpCollection();
      }
    }
  }

  /**
   * Shows the free, total and max memory of the runtime.
   */
  private class MemoryAction extends AbstractAction {

    public MemoryAction() {
      super("Memory");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The pattern groups thousands, so 123456789 bytes prints as "123,456,789".
      DecimalFormat df = new DecimalFormat("###,###");
      NumberFormatter nf = new NumberFormatter(df);
      StringBuilder buf = new StringBuilder();
      try {
        // valueToString declares ParseException. If it is thrown, the lines already built are
        // still appended below.
        buf.append("Free Memory: " + nf.valueToString(DebugWindow.this.runtime.freeMemory()) + "\n");
        buf.append("Total Memory: " + nf.valueToString(DebugWindow.this.runtime.totalMemory()) + "\n");
        buf.append("Max Memory: " + nf.valueToString(DebugWindow.this.runtime.maxMemory()) + "\n");
      } catch (ParseException pe) {
        StringOut.printException(pe);
      }
      DebugWindow.this.textBox.append(buf.toString());
    }
  }

  private class CurrencyAction extends AbstractAction {

    public CurrencyAction() {
      super("Currency");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The filter popup is built on the event thread. It collects the currency data and shows
      // itself from its own constructor.
      SwingUtilities.invokeLater(() -> {
        new CurrencyFilterPopup();
      });
    }
  }

  /**
   * Will show what exchanges exist and their codes.
   */
  private class ExchangeAction extends AbstractAction {

    public ExchangeAction() {
      super("Exchanges");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      StringBuilder buf = new StringBuilder("Exchange Code Data\n");

      buf.append("Exchange\n" + "Code\tName\tRegion\tDescription\n");
      buf.append("------------------------------------------------------------------------------------------------\n");
      // Walks allExchangesSorted from its last element to its first, so the rows come out in
      // reverse of the array's order, one tab-separated row per exchange.
      for (int i = ExchangeCode.allExchangesSorted.length - 1; i >= 0; i--) {
        ExchangeCode exchangeCode = ExchangeCode.allExchangesSorted[i];
        buf.append(exchangeCode.getExchangeCodeInt() + "\t");
        buf.append(exchangeCode.getExchangeName() + "\t");
        buf.append(exchangeCode.getExchangeRegion() + "\t");
        buf.append(exchangeCode.getExchangeDescription() + "\n");
      }
      buf.append("----end Exchange Code Data\n");

      DebugWindow.this.textBox.append(buf.toString());
    }
  }

  /**
   * This writes onto the text area the portfolioRefreshStatus.
   */
  private class MMRefreshStatus extends AbstractAction {

    public MMRefreshStatus() {
      super("MMRefreshStatus");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Looks up the subscriber named "DepthPortfolio" and casts it, so the master user must have
      // one registered.
      NDepthPortfolio depthPortfolio = ((NDepthPortfolio) UserData.getMasterUser().getSubscriber("DepthPortfolio"));
      String refreshStatus = depthPortfolio.getRefreshStatus();
      DebugWindow.this.textBox.append(refreshStatus);

    }
  }

  /**
   * This will request a garbage collector on activation by calling (runtime.gc()).
   */
  private class GarbageCollectAction extends AbstractAction {

    public GarbageCollectAction() {
      super("Memory - Garbage Collect");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Both calls only request a collection. System.gc is equivalent to calling gc on the current
      // Runtime.
      DebugWindow.this.runtime.gc();
      System.gc();
    }
  }

  /**
   * Will restore your settings from your backup.
   */
  private class RestoreMySettings extends AbstractAction {

    public RestoreMySettings() {
      super("RestoreMySettings");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // All windows are closed before the restore. Any exception's text is shown in the text
        // area as well as logged.
        WindowManager.getInstance().closeAllWindowsForQuitting();
        UserData.getMasterUser().restoreMySettings();
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * Will remove all settings associated with your user by deleting them, after
   * asking for confirmation.
   */
  private class ClearAllSettings extends AbstractAction {

    public ClearAllSettings() {
      super("ClearMySettings");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // Only an explicit Yes proceeds. Windows are closed before the settings are cleared.
        int optionChosen = JOptionPane.showConfirmDialog(DebugWindow.this, "Are you sure you want to delete all of your settings?", "Delete Settings?", JOptionPane.YES_NO_OPTION);
        if (optionChosen == JOptionPane.YES_OPTION) {
          WindowManager.getInstance().closeAllWindowsForQuitting();
          UserData.getMasterUser().clearAllSettings();
        }
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * This will prompt the user for a domain and the user name and request the
   * settings of that user for your account.
   */
  private class CopyOtherUsersSettings extends AbstractAction {

    public CopyOtherUsersSettings() {
      super("CopyOtherUsersSettings");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      UserObject userObj;
      try {
        String domainID = JOptionPane.showInputDialog("User Domain:");
        // Cancelling or leaving either prompt empty stops before any window is closed. Only when
        // both are given are windows closed and the other user's settings requested.
        if (domainID != null && domainID.length() > 0) {
          String userID = JOptionPane.showInputDialog("User ID:");
          if (userID != null && userID.length() > 0) {
            WindowManager.getInstance().closeAllWindowsForQuitting();
            // -1L and -1 are passed as they stand, with null for the two remaining arguments.
            userObj = new UserObject(userID, -1L, domainID, null, null, -1);
            UserData.getMasterUser().moveSettingsAndRequestNew(userObj);
          }
        }
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());

        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");

    }
  }

  /**
   * This will prompt the user for a property name and value and set it as a
   * system property.
   */
  private class SetSystemProperty extends AbstractAction {

    public SetSystemProperty() {
      super("System - Set Property");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // Both prompts are shown even when the first is cancelled, and both values must be
        // non-empty for anything to be set.
        String propertyName = JOptionPane.showInputDialog("Input Property Name:");
        String propertyValue = JOptionPane.showInputDialog("Input Property Value:");
        if (propertyName != null && propertyName.length() > 0 && propertyValue != null && propertyValue.length() > 0) {
          // The property applies to the whole JVM. For example, setting fx to true and then
          // reopening the debug window adds the FX harness link, because DebugTaskPane reads that
          // property when it is built.
          System.setProperty(propertyName, propertyValue);
        }
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());

        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");

    }
  }

  private class RefreshPendingCollection extends AbstractAction {
    public RefreshPendingCollection() {
      super("RefreshPendingCollection");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Calls clearAndRefresh on the master list of pending orders.
      OEPendingOrdersCollection.getMasterList().clearAndRefresh();
    }
  }

  private static class UpdateUI extends AbstractAction {
    public UpdateUI() {
      super("UpdateUI");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Frame.getFrames returns every frame the application created, including hidden ones. Each
      // one is refreshed to the current look and feel.
      Frame[] appFrames = Frame.getFrames();
      for (int j = 0; j < appFrames.length; j++) {
        SwingUtilities.updateComponentTreeUI(appFrames[j]);
      }
    }
  }

  private static class CreateFunkyPortfolioName extends AbstractAction {
    /**
     * These fields belong to the action, so text typed into them stays between openings of the
     * frame.
     */
    final JTextField pName = new JTextField(10);
    final JTextField sName = new JTextField(10);

    public CreateFunkyPortfolioName() {
      super("Create Funky Portfolio Names");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Each click builds and shows a new small frame on the event thread. Its button reads the
      // two fields and sends the message.
      SwingUtilities.invokeLater(() -> {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        JButton funky = new JButton("Make Something Funky");
        funky.addActionListener((ev) -> {
          makeSomethingFunky(ev);
        });

        JPanel panel = new JPanel(new MigLayout());
        panel.add(new JLabel("PortfolioName"));
        panel.add(new JLabel("Symbol"), "wrap");
        panel.add(pName);
        panel.add(sName, "wrap");
        panel.add(funky, "spanx, growx");
        frame.add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
      });
    }

    /**
     * Takes the first account in the OE account list and the typed portfolio and symbol names. It
     * builds a target message for 1234 shares on the BUY side and sends it to the service. The
     * portfolio id pairs the OE user id with the typed name.
     */
    private void makeSomethingFunky(ActionEvent ev) {
      OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountList().get(0);
      String portfolioName = pName.getText();
      String symbolName = sName.getText();

      TargetMessageBuilder target = TargetMessageBuilder.builder();
      target.symbolData(SubscribeSymbols.getSymbolDataOnComplete(symbolName));
      try {
        // If the account number cannot be set, the exception is logged and the message is still
        // built and sent.
        target.account(account.getAccountNumber());
      } catch (Exception ex) {
        StringOut.printException(ex);
      }
      target.portfolioName(new OEFieldPortfolioId(OEServerConnection.getOEUserID(), portfolioName));
      target.shares(1234);
      target.side(TradeType.BUY);
      target.sendToService();
    }
  }

  /**
   * Turns on the debug print of the BSxAS total.
   */
  private class DebugOptionsBSxAS extends AbstractAction {

    public DebugOptionsBSxAS() {
      super("DebugOptionsBSxAS");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Sets the flag to true; no action in this window sets it back.
      BSxASTotalAD.tempDebugPrint = true; // turns debug on
    }
  }

  private class SimulateOEServiceUpdate extends AbstractAction {

    public SimulateOEServiceUpdate() {
      super("SimulateOEServiceUpdate");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // Takes the first active service message and feeds it back through processMessage with the
        // "OEMessageReceivedEvent" name and 17, the same event name and value the other
        // simulations pass.
        OEMessage serviceConnectMessage = OEServerConnection.getFirstActiveService();
        OEServerConnectionImpl.processMessage(this, serviceConnectMessage, "OEMessageReceivedEvent", 17);
      } catch (Exception exception) {
        StringOut.printException(exception);
      }
    }
  }

  private final Object lock = new Object();

  /**
   * This popup lets you simulate the server going down in terms of the UI
   */
  private class SimulateOEDisconnect extends AbstractAction {

    /**
     * The name string here differs in spelling from the class name; the link shows this string.
     */
    public SimulateOEDisconnect() {
      super("SimulateOEDisconnnect");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      String inputedTimeout = JOptionPane.showInputDialog("Select a delay for the reconnect wait in milliseconds:");
      // Cancelling or an empty input does nothing. A non-numeric delay prints the
      // NumberFormatException and returns before anything is simulated.
      if (inputedTimeout != null && !inputedTimeout.isEmpty()) {
        final int delay;
        try {
          delay = Integer.parseInt(inputedTimeout);
        } catch (NumberFormatException nfe) {
          DebugWindow.this.textBox.append(nfe.toString() + "\n");
          return;
        }
        DebugWindow.this.textBox.append("--OE Server Disconnect message simulated\n\n-- and OE reconnect\\n\\n");
        SwingWorker<Void, Void> disconnectWorker = new SwingWorker<Void, Void>() {
          @Override
          protected Void doInBackground() throws Exception {
            // A message of type 7 is both posted to the event registry and run through
            // processMessage, then the worker waits and reconnects.
            OEMessage disconnect = OEMessageFactory.createOEMessage(7);
            OEMessageReceivedEvent disconnectEvent = new OEMessageReceivedEvent(this, disconnect);
            EventRegistry.postEvent("OEMessageReceivedEvent", disconnectEvent);
            OEServerConnectionImpl.processMessage(this, disconnect, "OEMessageReceivedEvent", 17);
            // The wait runs on the SwingWorker thread, so the UI stays responsive during the
            // delay.
            DebugWindow.this.busyWait(delay);
            OEReconnect.getInstance().doReconnect();
            return null;
          }

          @Override
          protected void done() {
            // Runs on the event thread after doInBackground returns, and marks the real end of the
            // simulation.
            DebugWindow.this.textBox.append("Done OE server disconnect/reconnect\n\n");
          }
        };
        disconnectWorker.execute();
        // Appended immediately after execute, before the worker has finished, so this line appears
        // ahead of the one from done.
        DebugWindow.this.textBox.append("Done OE reconnect\n\n");
      }
    }
  }

  /**
   * Sleeps in 100 ms steps until the running total reaches waitTime. A request of 250 sleeps 300
   * ms, and 0 or a negative value does not sleep. An interrupt restores the thread's interrupt
   * flag, logs the exception and ends the wait early.
   */
  protected void busyWait(int waitTime) {
    long waitTimeInc = 0L;
    try {
      while (waitTimeInc < waitTime) {
        Thread.sleep(100L);
        waitTimeInc += 100;
      }
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
      StringOut.printException(ie);
    }

  }

  /**
   * This popup lets you simulate the service failing over for pending orders
   */
  private class SimulatePendingServiceFailover extends AbstractAction {

    public SimulatePendingServiceFailover() {
      super("SimulatePendingServiceFailover");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // This runs on the event thread, so the UI is blocked for the whole wait between the two
      // messages.
      String inputedTimeout = JOptionPane.showInputDialog("Failover Timeout in Milliseconds:");
      if (inputedTimeout != null && !inputedTimeout.isEmpty()) {
        // Simulate the service failing over
        OEMessage failoverMsg = OEMessageFactory.createOEMessage(535);
        // The two type-535 messages built here differ only in boolean field 190: false before the
        // wait and true after it.
        failoverMsg.addField(new OEFieldString(50, "pENDING pOISON pILL"));
        failoverMsg.addField(new OEFieldLong(179, 1021));
        failoverMsg.addField(new OEFieldBoolean(190, false));
        OEServerConnectionImpl.processMessage(this, failoverMsg, "OEMessageReceivedEvent", 17);

        // Wait the given number of milliseconds
        DebugWindow.this.busyWait(Integer.parseInt(inputedTimeout));

        // After waiting, simulate the "good" failover message
        failoverMsg = OEMessageFactory.createOEMessage(535);
        failoverMsg.addField(new OEFieldString(50, "pENDING pOISON pILL"));
        failoverMsg.addField(new OEFieldLong(179, 1021));
        failoverMsg.addField(new OEFieldBoolean(190, true));
        // Uses the same processMessage call as the first message, with this action as the source.
        OEServerConnectionImpl.processMessage(this, failoverMsg, "OEMessageReceivedEvent", 17);
      }
    }
  }

  /**
   * The label names what the next click will do. While the keep-alive is enabled it reads
   * "DisableOEKeepAlive", otherwise "EnableOEKeepAlive".
   */
  private static String getActionString() {
    String returnString = "DisableOEKeepAlive";
    if (!OEServerConnectionImpl.isOeKeepAliveEnabled()) {
      returnString = "EnableOEKeepAlive";
    }
    return returnString;
  }

  /**
   * Toggles the OE keep-alive and renames itself accordingly.
   */
  private class DisableOEKeepAlive extends AbstractAction {

    public DisableOEKeepAlive() {
      super(DebugWindow.getActionString());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // Reads the current state, flips it, and relabels from the new state, so the link text and
        // the setting stay in step.
        boolean enabled = OEServerConnectionImpl.isOeKeepAliveEnabled();
        OEServerConnectionImpl.setOeKeepAliveEnabled(!enabled);
        this.putValue(Action.NAME, DebugWindow.getActionString());
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());

        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * This will prompt the user for a server type and simulate a reconnect of
   * that service.
   */
  private class SimulateFailover extends AbstractAction {

    public SimulateFailover() {
      super("SimulateFailover");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // The input is trimmed, so " 3 " becomes 3. Cancelling returns null, and the resulting
        // exception lands in the catch, which shows it in the text area.
        String inputedServerType = JOptionPane.showInputDialog("Input Server Type:");
        inputedServerType = inputedServerType.trim();
        int serverType = Integer.parseInt(inputedServerType);
        NServerConnection serverConnection = UserData.getMasterUser().getCurrentServerConnection();
        serverConnection.simulateReconnectService(serverType);

      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * This will pass a debug message to the current server connection.
   */
  private class SimulateSendDebug extends AbstractAction {

    public SimulateSendDebug() {
      super("SimulateSendDebug");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        NServerConnection serverConnection = UserData.getMasterUser().getCurrentServerConnection();
        // Passes 21, 3 and an empty string to the current server connection's processMessage.
        serverConnection.processMessage(21, 3, "");

      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * This will spit out all pending requests that are currently being subscribed
   * to from this session.
   */
  private class PendingRequestsDump extends AbstractAction {

    public PendingRequestsDump() {
      super("Pending Request Dump");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        StringBuilder builder = new StringBuilder();
        NServerConnection serverConnection = UserData.getMasterUser().getCurrentServerConnection();
        // The connection writes its pending requests into the builder, and the builder is appended
        // in one call.
        serverConnection.printPendingRequests(builder);
        DebugWindow.this.textBox.append(builder.toString());
      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /**
   * This will spit out all DV Data Multiplexer metadata.
   */
  private class DVDataMultiplexerMetadata extends AbstractAction {

    public DVDataMultiplexerMetadata() {
      super("DV Data Multiplexer Metadata");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Shows the singleton multiplexer's debug text as it stands.
      DVDataMultiplexer multiplexer = DVDataMultiplexer.getSingleton();
      String info = multiplexer.getDebugInfo();
      DebugWindow.this.textBox.append(info);
    }
  }

  /**
   * This will prompt the user for the hex bytes of a double and show its value.
   */
  private class DoubleConverter extends AbstractAction {

    public DoubleConverter() {
      super("DoubleConverter");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Expects up to eight whitespace-separated hex byte tokens. For example, "3F F0 00" fills
      // bytes 0 to 2 with 0x3F, 0xF0 and 0x00, and the remaining bytes stay zero. "FF" parses to
      // 255 and casts to byte -1. A ninth token overflows the array, and that exception is shown
      // like any other.
      try {
        String inputtedDouble = JOptionPane.showInputDialog("Input Hex double:");
        inputtedDouble = inputtedDouble.trim();
        int i = 0;
        byte[] doubleByteArray = new byte[8];

        StringTokenizer stringTokenizer = new StringTokenizer(inputtedDouble);
        while (stringTokenizer.hasMoreTokens()) {
          String byteString = stringTokenizer.nextToken();
          doubleByteArray[i] = (byte) Integer.parseInt(byteString, 16);
          i++;
        }
        // The byte order used to build the double is whatever ByteSwap.BA2DOUBLE applies.
        double d = ByteSwap.BA2DOUBLE(doubleByteArray, 0);
        DebugWindow.this.textBox.append(Double.toString(d));

      } catch (Exception exception) {
        DebugWindow.this.textBox.append(exception.toString());
        StringOut.printException(exception);
      }
      DebugWindow.this.textBox.append("\n");
    }
  }

  /** This shows the classpath property. */
  private class ClassPathAction extends AbstractAction {

    public ClassPathAction() {
      super("Classpath");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      StringBuilder buf = new StringBuilder();
      buf.append("---------CLASSPATH---------\n");

      // Splits the classpath on the platform path separator. Each entry is followed by a line from
      // thingySomething describing it.
      String classPath = System.getProperty("java.class.path");
      String delim = System.getProperty("path.separator");

      StringTokenizer tokenizer = new StringTokenizer(classPath, delim);
      String pathItem;
      while (tokenizer.hasMoreElements()) {
        pathItem = tokenizer.nextElement().toString();
        buf.append(pathItem + "\n");
        buf.append(this.thingySomething(pathItem) + "\n");

      }
      buf.append("---------END CLASSPATH---------\n");
      DebugWindow.this.textBox.append(buf.toString());
      StringOut.println(buf.toString());
    }

    /** gets the manifest attributes of a class path entry if it is a readable jar. */
    public String thingySomething(Object thingy) {
      // Returns a description of one classpath entry. An unreadable path, which includes a missing
      // one, reports "is not a jar file", and a directory reports "is a directory". Anything else
      // is opened as a jar and its manifest main attributes are listed: only keys containing
      // "version" or "build-time" unless OEDebug.debug is above 1, and per-entry sections as well
      // when it is above 2.
      boolean debugMode = false;
      if (OEDebug.debug > 1) {
        debugMode = true;
      }
      StringBuilder buff = new StringBuilder();

      File f = new File(thingy.toString());
      // canRead is tested before isDirectory, so an unreadable directory is also reported as not a
      // jar file.
      if (!f.canRead()) {
        return "\t is not a jar file.";
      } else if (f.isDirectory()) {
        return "\t is a directory.";
      } else {

        try (JarFile jar = new JarFile(f)) {
          // getManifest returns null for a jar without a manifest. That failure, or opening a
          // non-jar file, is reported by the catch below as "Failed to read manifest".
          Manifest manifest = jar.getManifest();
          Attributes mattr = manifest.getMainAttributes();
          buff.append("\tJar file attributes: \n");
          for (Object attributeKey : mattr.keySet()) {
            // Key names are lower-cased before matching, so "Implementation-Version" and
            // "Build-Time" both qualify.
            if (attributeKey.toString().toLowerCase().contains("version")
                    || attributeKey.toString().toLowerCase().contains("build-time")
                    || debugMode) {
              buff.append("\t\t " + attributeKey + ": " + mattr.getValue((Attributes.Name) attributeKey) + "\n");
            }
          }
          if (OEDebug.debug > 2) {
            buff.append("\tReading other attrs:\n");

            Map<String, Attributes> attrs = manifest.getEntries();
            for (String name : attrs.keySet()) {
              Attributes attr = attrs.get(name);

              buff.append("\t " + name + ": \n");
              for (Object attributeKey : attr.keySet()) {
                buff.append("\t\t " + attributeKey + ": " + attr.getValue((Attributes.Name) attributeKey));
              }
            }
          }
        } catch (Exception x) {
          buff.append("\tFailed to read manifest: " + x);
        }
      }
      return buff.toString();
    }
  }

  /** This shows the library path property. */
  private class PathAction extends AbstractAction {

    public PathAction() {
      super("System - Path");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      StringBuilder buf = new StringBuilder();
      buf.append("---------PATH---------\n");

      String path = System.getProperty("java.library.path");
      String delim = System.getProperty("path.separator");

      // The same splitting as ClassPathAction, but the entries are listed with no jar inspection.
      StringTokenizer tokenizer = new StringTokenizer(path, delim);
      while (tokenizer.hasMoreElements()) {
        buf.append(tokenizer.nextElement() + "\n");
      }
      buf.append("---------END PATH---------\n");
      DebugWindow.this.textBox.append(buf.toString());
      StringOut.println(buf.toString());
    }
  }

  /**
   * This will print the System Properties to the text area and the log. The class
   * being used to acomplish this is the ConnectionUtil.
   */
  private class SystemPropertiesAction extends AbstractAction {

    public SystemPropertiesAction() {
      super("System - Properties");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The text is built by ConnectionUtil.getSystemProperties and written to both outputs.
      String systemPropsStr = ConnectionUtil.getSystemProperties();
      DebugWindow.this.textBox.append(systemPropsStr);
      StringOut.println(systemPropsStr);
    }
  }

  /**
   * Highlights the borders of the panels of a selected frame.
   *
   * Entry point: ActionPerformed.
   */
  private class DisplayBordersAction extends AbstractAction {

    public DisplayBordersAction() {
      super("Panel - Display Borders");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Offers the titles of the current frames. The choice is mapped back by the first frame with
      // an equal title, so frames sharing a title resolve to the first one.
      ILFrame[] frames = WindowManager.getInstance().getCurrentFrames();
      Object[] frameNames = new Object[frames.length];
      for (int i = 0; i < frames.length; i++) {
        frameNames[i] = frames[i].getTitle();
      }

      String dtitle = "Select Frame to display borders";
      String dmsg = "Select Frame to display borders:";
      String selectedFrameName = (String) JOptionPane.showInputDialog(DebugWindow.this.getContentPane(), dmsg, dtitle, JOptionPane.PLAIN_MESSAGE, null, frameNames, null);
      if (selectedFrameName != null) {
        // Defaults to index 0, so an unmatched title would select the first frame.
        int selectedIdx = 0;
        for (int i = 0; i < frameNames.length; i++) {
          if (selectedFrameName.equals(frameNames[i])) {
            selectedIdx = i;
            break;
          }
        }
        ILFrame selectedFrame = frames[selectedIdx];
        Container container = selectedFrame.getRootPane().getContentPane();
        // Only a JPanel content pane is supported; anything else reports "Not a JPanel".
        if (container instanceof JPanel) {
          PanelBorderDisplayer.displayPanelBorders(container);
        } else {
          DebugWindow.this.textBox.append("Not a JPanel\n");
        }
      }
    }
  }

  /**
   * Shows the depth of book subscriptions of the master user's portfolio.
   */
  private class DepthOfBookSubscription extends AbstractAction {

    public DepthOfBookSubscription() {
      super("Display DOB");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The font is switched even when there is no master depth portfolio and nothing is printed.
      NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
      DebugWindow.this.textBox.setFont(new Font("DialogInput.plain", Font.PLAIN, 12));
      if (portfolio != null) {
        DebugWindow.this.textBox.append(portfolio.getSubscriptions());
      }
    }
  }

  private class UndisplayBordersAction extends AbstractAction {

    public UndisplayBordersAction() {
      super("Panel - Hide Borders");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Mirrors DisplayBordersAction, including the first-title match, but calls
      // undisplayPanelBorders.
      ILFrame[] frames = WindowManager.getInstance().getCurrentFrames();
      Object[] frameNames = new Object[frames.length];
      for (int i = 0; i < frames.length; i++) {
        frameNames[i] = frames[i].getTitle();
      }

      String dtitle = "Select Frame to clear borders";
      String dmsg = "Select Frame to clear borders:";
      String selectedFrameName = (String) JOptionPane.showInputDialog(DebugWindow.this.getContentPane(), dmsg, dtitle, JOptionPane.PLAIN_MESSAGE, null, frameNames, null);
      if (selectedFrameName != null) {
        int selectedIdx = 0;
        for (int i = 0; i < frameNames.length; i++) {
          if (selectedFrameName.equals(frameNames[i])) {
            selectedIdx = i;
            break;
          }
        }
        ILFrame selectedFrame = frames[selectedIdx];
        Container container = selectedFrame.getRootPane().getContentPane();
        if (container instanceof JPanel) {
          PanelBorderDisplayer.undisplayPanelBorders(container);
        } else {
          DebugWindow.this.textBox.append("Not a JPanel\n");
        }
      }
    }
  }

  private static class NewLoadDoneAwayAction extends AbstractAction {
    public NewLoadDoneAwayAction() {
      super("New Load Done Away");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Does nothing unless OE authentication has succeeded. Otherwise the file dialog result,
      // when non-null, is imported by the DoneAwayImporter singleton.
      OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
      if (helper.isAuthenticated()) {
        String fileData = ViewUtil.fileDialog(null);
        if (fileData != null) {
          DoneAwayImporter.INSTANCE.importData(null, fileData);
        }
      }
    }
  }

  private static class SymbolDataWhackerAction extends AbstractAction {
    public SymbolDataWhackerAction() {
      super("SymbolData Hacker");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Built on the event thread; the frame shows itself and disposes on close.
      SwingUtilities.invokeLater(() -> {
        new SymbolDataWhackerFrame();
      });
    }
  }

  /** Opens the settings data dialog for the master user. */
  private class SettingsDataAction extends AbstractAction {
    public SettingsDataAction() {
      super("Settings Data");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The dialog is modal, so this call blocks until it is closed.
      SettingsDataDialog dlg = new SettingsDataDialog(DebugWindow.this, true);
      dlg.setVisible(true);
    }
  }

  /**
   * Hosts the settings-data tabbed panel in client mode for the master user. Every admin button
   * the panel asks for is the same hidden stub button, and only Close is real. The copier and
   * replacer classes are null, and per-user container loading returns null, so the panel only
   * works with the master user's data loaded in the constructor.
   */
  private static class SettingsDataDialog extends JDialog implements SettingsAdminParent {
    private final JButton closeBtn;
    private final JButton stubBtn;

    public SettingsDataDialog(Frame owner, boolean modal) throws HeadlessException {
      // The title includes the master user's id, so a master user must exist.
      super(owner, TITLE + " - Settings Data: " + UserData.getMasterUser().getUserID(), modal);
      this.stubBtn = new JButton();
      // Hidden, and handed out for every admin button other than Close.
      this.stubBtn.setVisible(false);
      this.closeBtn = new JButton("Close");
      // Close is the only button that does anything; it disposes this dialog.
      this.closeBtn.addActionListener((ev) -> {
        this.dispose();
      });
      this.closeBtn.setToolTipText("Close this dialog.");
      this.closeBtn.setName("cu.exit.btn");

      SettingsDataContainer sdc = this.getSettingsDataContainerFromUserData();
      SDCTabbedPaneContainer settingsDataPanel = new SDCTabbedPaneContainer(this);
      // The container is loaded from the master user's data before layout; the true flag is passed
      // as it stands.
      settingsDataPanel.resetInfo(sdc, true);

      this.setLayout(new BorderLayout());
      this.add(settingsDataPanel, BorderLayout.CENTER);
      this.pack();
      // Applied after pack; it sets the font of the dialog's components to the default dialog
      // font.
      View.changeFontStatic(this, ViewDefaults.dialogFont);
    }

    /**
     * Assigned as a side effect of getSettingsDataContainerFromUserData.
     */
    private SettingsDataUser sdUser = null;

    private SettingsDataContainer getSettingsDataContainerFromUserData() {
      DataSource ds = UserData.getMasterUser();
      ArrayList<SettingsCollection> scList = new ArrayList<>();
      // Loads 49 collections, types 0 through 48, and the array index equals the type, so scA[8]
      // is the type-8 collection.
      for (int type = 0; type < 49; type++) {
        SettingsCollection sc = ds.getSettingsCollection(type);
        scList.add(sc);
      }
      SettingsCollection[] scA = scList.toArray(new SettingsCollection[scList.size()]);
      SettingsDataContainer retval = null;
      // If anything throws, the exception is logged. retval is then null, or it is a container
      // without the collection array when the failure comes after construction.
      try {
        this.sdUser = SettingsDataUser.createSettingsDataUser(ds.getUserID(), -1L, ds.getDomain(), null);
        retval = new SettingsDataContainer(null, new AuthServerDataImpl(ds), this.sdUser, false, true);
        retval.setSDUserSettingsCollectionArray(scA);
      } catch (Exception ex) {
        StringOut.printException(ex);
      }
      return retval;
    }

    @Override
    public Window getParentWindow() {
      // The dialog itself is the parent for any windows the panel opens.
      return this;
    }

    @Override
    public Class<?> getSettingsDataCopierClass() {
      return null;
    }

    @Override
    public Class<?> getSettingsDataReplacerClass() {
      return null;
    }

    @Override
    public AdminMode getAdminMode() {
      // Client mode matches getInClientMode returning true.
      return AdminMode.CLIENT;
    }

    @Override
    public boolean getInClientMode() {
      return true;
    }

    @Override
    public JButton getChangeSrcButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getChangeDestButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getClearSrcButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getClearDestButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getAddUserButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getRemoveUserButton() {
      return this.stubBtn;
    }

    @Override
    public JButton getExitButton() {
      return this.closeBtn;
    }

    @Override
    public JButton getResetUserButton() {
      return this.stubBtn;
    }

    @Override
    public SettingsDataContainer getSettingsDataContainerFromUserObject(UserObject userObj, boolean getData) {
      return null;
    }

    @Override
    public void resetComponents(SettingsDataContainer sdc, boolean isSrc) {
    }

    @Override
    public void enableMoveButtons() {
    }
  }

  /**
   * A test frame that subscribes to a typed symbol and lets the user push a long value into that
   * symbol's attribute 116, then fire a trade/bid/ask notification. Symbol events replace the
   * symbolData reference and make sure attribute 116 is subscribed.
   */
  private static class SymbolDataWhackerFrame extends JFrame implements NSymbolChangedListener {

    private final JTextField symbolTF;
    private final JTextArea jta;
    private final JTextField valueField;
    private SymbolData symbolData = null;
    private SymbolAttributeData sad = null;

    public SymbolDataWhackerFrame() throws HeadlessException {
      super("SymbolData Hacking");
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      this.setLayout(new BorderLayout());

      JPanel symbolPanel = new JPanel();
      symbolPanel.setLayout(new BoxLayout(symbolPanel, BoxLayout.X_AXIS));
      this.symbolTF = new JTextField(10);
      JButton subscribeBtn = new JButton("Subscribe");
      subscribeBtn.addActionListener((ev) -> {
        SymbologyInfo symInfo = new SymbologyInfo(SymbolDataWhackerFrame.this.symbolTF.getText());
        // addSymbolChangedListener returns a SymbolData straight away, and symbolChanged may
        // replace it when a type-1 event arrives.
        SymbolDataWhackerFrame.this.symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, SymbolDataWhackerFrame.this);

      });
      symbolPanel.add(this.symbolTF);
      symbolPanel.add(Box.createHorizontalStrut(4));
      symbolPanel.add(subscribeBtn);


      JPanel valuePanel = new JPanel();
      valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
      this.valueField = new JTextField(10);
      JButton setValue = new JButton("Set Last Value");
      setValue.addActionListener((ev) -> {
        String value = this.valueField.getText();
        if (value != null && !value.isEmpty()) {
          Long longValue = Long.parseLong(value);
          Long time = System.currentTimeMillis();
          // intValue keeps only the low 32 bits of the epoch milliseconds. For example,
          // 5,000,000,000 becomes 705,032,704.
          int timeStamp = time.intValue();
          TSymInfo tSymInfo = this.symbolData.getTSymInfo();
          // The price attribute is written first, and the notification then passes the returned
          // PriceAD along with fixed values 99 and 32.
          PriceAD priceAD = this.symbolData.putPriceAttribute(116, longValue, false, tSymInfo, timeStamp);
          this.symbolData.notifyTradeBidAsk(116, this.symbolData, priceAD, null, timeStamp, 99, false, 32);
        }
      });
      valuePanel.add(this.valueField);
      valuePanel.add(Box.createHorizontalStrut(4));
      valuePanel.add(setValue);

      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
      northPanel.add(symbolPanel);
      northPanel.add(valuePanel);

      this.add(northPanel, BorderLayout.NORTH);

      this.jta = new JTextArea(5, 5);
      this.add(this.jta, BorderLayout.SOUTH);
      this.pack();
      this.setSize(320, 240);
      // Centring is immediately overridden by setLocation(1920, 200), which puts the frame on
      // screen only when the desktop reaches that far.
      this.setLocationRelativeTo(null);
      this.setVisible(true);
      this.setLocation(1920, 200);
    }

    @Override
    public int getChangeTypeMask() {
      return 0;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
      // Only events whose type is 1 are handled; all others are ignored.
      if (event.getType() == 1) {
        this.symbolData = event.getSymbolData();
        if (this.symbolData != null) {
          this.sad = this.symbolData.getAttribute(116);
          // When attribute 116 is missing, it is subscribed using FieldIDList.get(116, 0) and read
          // again. The success line appears only when it is then present.
          if (this.sad == null) {
            FieldID fid = FieldIDList.get(116, 0);
            this.symbolData.subscribeFID(fid);
            this.sad = this.symbolData.getAttribute(116);
          }
          if (this.sad != null) {
            this.jta.append("Subscribed! " + this.symbolData.getDisplaySymbolString() + "--> Last Value:" + this.sad.getValue() + "\n");
          }
        }
      }
    }
  }

  /**
   * A JButton that contains a label and a spinner. Clicking the button's area steps the value up
   * by one and wraps past the maximum. For example, with a range of 0 to 2 a click at 2 gives 3,
   * which exceeds 2 and wraps to 0. With -1 to 10, a click at 10 wraps to -1.
   */
  private class SpinnerPanel extends JButton implements ActionListener {

    private final JLabel label;
    private final JSpinner spinner;
    private final SpinnerNumberModel spinnerNumberModel;

    public SpinnerPanel(String text, int currentValue, int minimumValue, int maximumValue) {
      this.label = new JLabel(text);
      // Only the lower bound is clamped, so callers must pass a current value no higher than
      // maximumValue. SpinnerNumberModel's constructor rejects a value above the maximum with
      // IllegalArgumentException.
      if (currentValue < minimumValue) {
        currentValue = minimumValue;
      }
      this.spinnerNumberModel = new SpinnerNumberModel(currentValue, minimumValue, maximumValue, 1) {
        @Override
        public void setValue(Object value) {
          // Focus moves to the spinner after every value change, whether the change comes from the
          // arrows, typing or a button click.
          super.setValue(value);
          SpinnerPanel.this.spinner.requestFocus();
        }
      };
      this.spinner = new JSpinner(this.spinnerNumberModel);

      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(this.label);
      this.add(this.spinner);
      this.addActionListener(this);
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
      // Listeners are attached to the spinner, not the button, so they fire on value changes. The
      // null check covers any call made before the spinner field is assigned.
      if (this.spinner != null) {
        this.spinner.addChangeListener(changeListener);
      }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      int newValue = ((Integer) this.spinnerNumberModel.getValue()).intValue() + ((Integer) this.spinnerNumberModel.getStepSize()).intValue();
      if (newValue > ((Integer) this.spinnerNumberModel.getMaximum()).intValue()) {
        newValue = (Integer) this.spinnerNumberModel.getMinimum();
      } else if (newValue < ((Integer) this.spinnerNumberModel.getMinimum()).intValue()) {
        newValue = (Integer) this.spinnerNumberModel.getMaximum();
      }
      // Setting the spinner's value fires its change listeners, so a click has the same effect as
      // pressing the up arrow.
      this.spinner.setValue(newValue);
    }

    public int getValue() {
      return (Integer) this.spinner.getValue();
    }
  }

  /**
   * Two spinners, hours 0 to 23 and minutes 0 to 59, seeded from the saved shutdown settings. Any
   * change to either one saves both through saveShutdownTime.
   */
  private class ShutdownTimeSpinner extends JButton {
    private final JLabel shutdownTimeLabel = new JLabel("Shutdown Time:  ");
    private final JLabel colonLabel = new JLabel(":");
    private final JSpinner shutdownHourSpinner;
    private final JSpinner shutdownMinuteSpinner;
    private final SpinnerNumberModel shutdownHourSpinnerNumberModel;
    private final SpinnerNumberModel shutdownMinuteSpinnerNumberModel;

    public ShutdownTimeSpinner() {
      // The saved hour must be between 0 and 23, because SpinnerNumberModel rejects an initial
      // value outside its range.
      this.shutdownHourSpinnerNumberModel = new SpinnerNumberModel(DebugWindow.this.getShutdownTimeHour(), 0, 23, 1) {
        @Override
        public void setValue(Object value) {
          super.setValue(value);
          ShutdownTimeSpinner.this.shutdownHourSpinner.requestFocus();
        }
      };
      this.shutdownHourSpinner = new JSpinner(this.shutdownHourSpinnerNumberModel);
      // This runs before the hour listener is attached, and the value equals the model's initial
      // value, so building the spinner saves nothing.
      this.setShutdownHour(DebugWindow.this.getShutdownTimeHour());
      this.shutdownHourSpinner.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          // Reads the minute spinner at change time. By then construction has finished and the
          // field is set.
          DebugWindow.this.saveShutdownTime((Integer) ShutdownTimeSpinner.this.shutdownHourSpinner.getValue(), (Integer) ShutdownTimeSpinner.this.shutdownMinuteSpinner.getValue());
        }
      });

      this.shutdownMinuteSpinnerNumberModel = new SpinnerNumberModel(0, 0, 59, 1) {
        @Override
        public void setValue(Object value) {
          super.setValue(value);
          ShutdownTimeSpinner.this.shutdownMinuteSpinner.requestFocus();
        }
      };
      this.shutdownMinuteSpinner = new JSpinner(this.shutdownMinuteSpinnerNumberModel);
      // Also runs before the minute listener is attached, so loading the saved minute does not
      // trigger a save.
      this.setShutdownMinute(DebugWindow.this.getShutdownTimeMinute());
      this.shutdownMinuteSpinner.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          DebugWindow.this.saveShutdownTime(ShutdownTimeSpinner.this.getShutdownHour(), ShutdownTimeSpinner.this.getShutdownMinute());
        }
      });

      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(this.shutdownTimeLabel);
      this.add(this.shutdownHourSpinner);
      this.add(this.colonLabel);
      this.add(this.shutdownMinuteSpinner);
    }

    public void setShutdownHour(int hour) {
      this.shutdownHourSpinner.setValue(hour);
    }

    public int getShutdownHour() {
      return (Integer) this.shutdownHourSpinner.getValue();
    }

    public void setShutdownMinute(int minute) {
      this.shutdownMinuteSpinner.setValue(minute);
    }

    public int getShutdownMinute() {
      return (Integer) this.shutdownMinuteSpinner.getValue();
    }
  }

  /**
   * A dialog with three radio choices. Go with no choice does nothing and leaves the dialog open.
   * Otherwise it builds a fake type-16 message for the chosen action, posts it to EventRegistry
   * under the event's own key, and disposes. Go is the default button, so Enter triggers it.
   */
  private class OEMessageSelectPopup extends JDialog {

    private final JRadioButton rCancel = new JRadioButton("Cancel");
    private final JRadioButton rReplace = new JRadioButton("Replace");
    private final JRadioButton rComplete = new JRadioButton("Complete");
    private final ButtonGroup radioButtonGroup = new ButtonGroup();
    private String selectedButtonText = "";

    public OEMessageSelectPopup() {
      super();

      this.init();

    }

    public String getCommand() {
      return this.selectedButtonText;
    }

    private void init() {
      this.setSize(400, 300);
      this.setResizable(false);
      this.setTitle("Simulate sending message to MLS Change ticket");
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      this.rCancel.setActionCommand("Cancel");
      this.rReplace.setActionCommand("Replace");
      this.rComplete.setActionCommand("Complete");
      this.radioButtonGroup.add(this.rCancel);
      this.radioButtonGroup.add(this.rReplace);
      this.radioButtonGroup.add(this.rComplete);

      JPanel rBBPanel = new JPanel(new BorderLayout());
      rBBPanel.add(this.rCancel, BorderLayout.NORTH);
      rBBPanel.add(this.rReplace, BorderLayout.CENTER);
      rBBPanel.add(this.rComplete, BorderLayout.SOUTH);

      JPanel rBPanel = new JPanel(new BorderLayout());
      JLabel currencyInfoContains = new JLabel("Simulate sending to MLS Change/Replace");
      rBPanel.add(currencyInfoContains, BorderLayout.NORTH);
      rBPanel.add(rBBPanel, BorderLayout.CENTER);
      rBPanel.add(this.getButtonPanel(), BorderLayout.SOUTH);


      this.add(rBPanel, BorderLayout.CENTER);

      this.setLocationRelativeTo(null);
      // pack runs after setLocationRelativeTo, so the placement is based on the earlier 400x300
      // size rather than the packed one.
      this.pack();
      this.setVisible(true);

    }

    private JPanel getButtonPanel() {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      JButton closeButton = new JButton("Close");
      JButton goButton = new JButton("Go");
      // Setting Go as the root pane's default button makes Enter press it.
      this.getRootPane().setDefaultButton(goButton);
      closeButton.addActionListener(new CloseButtonActionListener());
      goButton.addActionListener(new GoButtonActionListener());
      buttonPanel.add(closeButton);
      buttonPanel.add(goButton);
      return buttonPanel;
    }

    class CloseButtonActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
        OEMessageSelectPopup.this.dispose();
      }
    }

    class GoButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (OEMessageSelectPopup.this.radioButtonGroup.getSelection() == null) {
          return;
        }
        // The choice is read from the group's action command, which init sets to each button's
        // text.
        OEMessageSelectPopup.this.selectedButtonText = OEMessageSelectPopup.this.radioButtonGroup.getSelection().getActionCommand();
        if (OEMessageSelectPopup.this.selectedButtonText.toLowerCase().contains("cancel")) {
          this.doCancel();
        } else if (OEMessageSelectPopup.this.selectedButtonText.toLowerCase().contains("replace")) {
          this.doReplace();
        } else if (OEMessageSelectPopup.this.selectedButtonText.toLowerCase().contains("complete")) {
          this.doComplete();
        }
        OEMessageSelectPopup.this.dispose();
      }

      /**
       * The fully qualified OEFieldAction name is required, because DebugWindow declares its own
       * nested OEFieldAction class with the same simple name. This message carries action 4 and
       * three string fields.
       */
      private void doCancel() {
        OEMessage message = OEMessageFactory.createOEMessage(16);
        message.addField(new com.rentazo.fa.data.oe.OEFieldAction(4));
        message.addField(new OEFieldString(45, "Fake OE_ACT_CANCEL message"));
        message.addField(new OEFieldString(19, "test"));
        message.addField(new OEFieldString(9, "Debug"));

        // The event is built with a plain string as its source, the "OEMessageReceivedEvent" name
        // and 17, and is then posted under the key it reports.
        OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent("empty object",
                message,
                "OEMessageReceivedEvent",
                17);
        String eventKey = event.getEventKey();
        EventRegistry.postEvent(eventKey, event);
      }

      /**
       * Differs from doCancel by action 9, its own text, and two extra string fields, 17 and 44,
       * both set to "Fake_ID".
       */
      private void doReplace() {
        OEMessage message = OEMessageFactory.createOEMessage(16);
        message.addField(new com.rentazo.fa.data.oe.OEFieldAction(9));
        message.addField(new OEFieldString(45, "Fake OE_ACT_REPLACE message"));
        message.addField(new OEFieldString(19, "test"));
        message.addField(new OEFieldString(9, "Debug"));
        message.addField(new OEFieldString(17, "Fake_ID"));
        message.addField(new OEFieldString(44, "Fake_ID"));


        OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent("empty object",
                message,
                "OEMessageReceivedEvent",
                17);
        String eventKey = event.getEventKey();
        EventRegistry.postEvent(eventKey, event);
      }

      /**
       * Uses action 65316, with otherwise the same field layout as doCancel.
       */
      private void doComplete() {
        OEMessage message = OEMessageFactory.createOEMessage(16);
        message.addField(new com.rentazo.fa.data.oe.OEFieldAction(65316));
        message.addField(new OEFieldString(45, "Fake OE_ACT_TRADE_COMPLETE message"));
        message.addField(new OEFieldString(19, "test"));
        message.addField(new OEFieldString(9, "Debug"));

        OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent("empty object",
                message,
                "OEMessageReceivedEvent",
                17);
        String eventKey = event.getEventKey();
        EventRegistry.postEvent(eventKey, event);
      }

    }

  }

  /**
   * Snapshots every currency as a text block when the popup opens. Go filters that snapshot and
   * replaces the text area's contents with the result.
   */
  private class CurrencyFilterPopup extends JDialog {
    private JTextField stringSearch;
    private JCheckBox active;
    private JCheckBox inactive;
    private ArrayList<String> allCurrencyInfo;
    private String finalFilteredCurrencies = "";

    public CurrencyFilterPopup() {
      super();

      this.init();

    }

    private void init() {
      this.setSize(245, 135);
      this.setResizable(false);
      this.setTitle("Currency Dump Filters");
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      this.getAllCurrencies();
      JPanel filters = this.initFiltersPanel();
      this.add(filters, BorderLayout.CENTER);

      this.setLocationRelativeTo(null);
      this.setVisible(true);

    }

    /**
     * Each block starts with a dashed rule and lists the name, full name, active flag, peg,
     * dependent currency, fixed ratio, forex symbols and invert flag. Forex Invert reads "none"
     * when the currency has no Forex under its own name.
     */
    private ArrayList<String> getAllCurrencies() {
      this.allCurrencyInfo = new ArrayList<>();
      for (Currency currency : Currencies.getCurrencies()) {
        String oneCurrencyInfo = "";
        String forexInvert = "none";
        String name = currency.getName();
        String fullName = currency.getFullName();
        String active = currency.isActive() ? "True" : "False";
        String pegged = currency.getPegged();
        String dependentCurrency = currency.getDependentCurrency();
        Double dependentFixedRatio = currency.getDependentFixedRatio();
        Forex forex = currency.getForex(currency.getName());
        Map<String, Forex> forexDeep = currency.getForexSymbols();
        oneCurrencyInfo += "----------------------------------------\n";
        oneCurrencyInfo += "Currency Name: " + name + "\n";
        oneCurrencyInfo += "Full Currency Name: " + fullName + "\n";
        oneCurrencyInfo += "Active: " + active + "\n";
        oneCurrencyInfo += "Pegged: " + pegged + "\n";
        oneCurrencyInfo += "Dependent Currency: " + dependentCurrency + "\n";
        oneCurrencyInfo += "Dependent Fixed Ratio: " + dependentFixedRatio + "\n";
        // The "Forex Symbols:" line is left out when the map is null. An empty map prints the
        // label with nothing after it.
        if (forexDeep != null) {
          oneCurrencyInfo += "Forex Symbols: ";
          String forexSymbolsTemp = "";
          for (String key : forexDeep.keySet()) {
            Forex forexSymbol = forexDeep.get(key);
            forexSymbolsTemp += forexSymbol.getForexSymbol() + ", ";
          }
          if (!"".equals(forexSymbolsTemp)) {
            // Drops the trailing ", " by cutting at the last comma, so "EURUSD, GBPUSD, " becomes
            // "EURUSD, GBPUSD".
            oneCurrencyInfo += forexSymbolsTemp.substring(0, forexSymbolsTemp.lastIndexOf(","));
          }
          oneCurrencyInfo += "\n";
        }
        if (forex != null) {
          forexInvert = forex.isInvert() ? "True" : "False";
        }
        oneCurrencyInfo += "Forex Invert: " + forexInvert + "\n";
        this.allCurrencyInfo.add(oneCurrencyInfo);
      }
      return this.allCurrencyInfo;
    }

    /**
     * Both check boxes start selected, so the first Go with no keyword shows every currency. The
     * panel keeps JPanel's default FlowLayout, which does not use the constraint strings passed to
     * add.
     */
    private JPanel initFiltersPanel() {
      JPanel filters = new JPanel();
      this.active = new JCheckBox();
      this.inactive = new JCheckBox();
      this.active.setSelected(true);
      this.active.setText("Active");
      this.inactive.setSelected(true);
      this.inactive.setText("Inactive");
      JLabel currencyInfoContains = new JLabel("Currency Info Contains: ");
      this.stringSearch = new JTextField(10);
      filters.add(currencyInfoContains);
      filters.add(this.stringSearch, "span 2, grow");
      filters.add(this.active, "span 4, center ");
      filters.add(this.inactive, "span 4, center ");
      filters.add(this.getButtonPanel(), "span 4, center ");
      return filters;
    }

    private JPanel getButtonPanel() {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      JButton closeButton = new JButton("Close");
      JButton goButton = new JButton("Go");
      this.getRootPane().setDefaultButton(goButton);
      closeButton.addActionListener(new CloseButtonActionListener());
      goButton.addActionListener(new GoButtonActionListener());
      buttonPanel.add(closeButton);
      buttonPanel.add(goButton);
      return buttonPanel;
    }

    /**
     * Keeps the blocks that contain the keyword as literal text, ignoring case; an empty keyword
     * keeps all of them. Only Active alone keeps blocks containing "Active: True", and only
     * Inactive alone keeps "Active: False". Both checked, or both unchecked, applies no status
     * filter.
     */
    private String applyFilter(String keyword, boolean active, boolean inactive) {
      ArrayList<String> filteredCurrencies = new ArrayList<>();
      if (keyword != null && !keyword.equals("")) {
        for (String currency : this.allCurrencyInfo) {
          // Pattern.quote treats the keyword literally, so "a.b" matches only the text "a.b". The
          // match covers the whole block, so "True" matches any block with a True value.
          boolean currencyContainsKeyword = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
                  .matcher(currency).find();
          if (currencyContainsKeyword) {
            filteredCurrencies.add(currency);
          }
        }
      } else {
        filteredCurrencies = this.allCurrencyInfo;
      }
      ArrayList<String> tempFilteredCurrencies = new ArrayList<>();
      if (active && !inactive) {
        for (int i = 0; i < filteredCurrencies.size(); i++) {
          if (filteredCurrencies.get(i).contains("Active: True")) {
            tempFilteredCurrencies.add(filteredCurrencies.get(i));
          }
        }
        filteredCurrencies = tempFilteredCurrencies;
      } else if (!active && inactive) {
        for (int i = 0; i < filteredCurrencies.size(); i++) {
          if (filteredCurrencies.get(i).contains("Active: False")) {
            tempFilteredCurrencies.add(filteredCurrencies.get(i));
          }
        }
        filteredCurrencies = tempFilteredCurrencies;
      }
      for (String currency : filteredCurrencies) {
        // Appends to the field, which starts empty when the popup is built. The popup disposes
        // after one Go, so each opening gives a fresh result.
        this.finalFilteredCurrencies += currency;
      }
      return this.finalFilteredCurrencies;
    }

    class CloseButtonActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
        CurrencyFilterPopup.this.dispose();
      }
    }

    class GoButtonActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
        String keyword = CurrencyFilterPopup.this.stringSearch.getText();
        boolean isActive = CurrencyFilterPopup.this.active.isSelected();
        boolean isInactive = CurrencyFilterPopup.this.inactive.isSelected();
        String stringToWrite = CurrencyFilterPopup.this.applyFilter(keyword, isActive, isInactive);
        // Replaces the text area's contents rather than appending to them.
        DebugWindow.this.textBox.setText(stringToWrite);
        CurrencyFilterPopup.this.dispose();
      }
    }
  }

  private class ShowNetwork extends AbstractAction {
    public ShowNetwork() {
      super("Network Traffic");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The panel's discard runs in windowClosed, which DISPOSE_ON_CLOSE triggers, so the panel is
      // released whenever its frame is closed.
      NetStatsView netStats = new NetStatsView();
      JFrame statsFrame = new JFrame("Network Traffic");
      statsFrame.setLocationRelativeTo(DebugWindow.this);
      statsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      statsFrame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          super.windowClosed(e);
          netStats.discard();
        }
      });
      statsFrame.setLayout(new BorderLayout());
      statsFrame.add(netStats, BorderLayout.CENTER);
      statsFrame.setSize(714, 200);
      statsFrame.setVisible(true);
    }
  }

  private class ShowEmbeddedProfiler extends AbstractAction {
    public ShowEmbeddedProfiler() {
      super("Embedded Profiler");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Uses the same lifecycle as ShowNetwork: the profiler panel's discard runs when its frame
      // is disposed.
      ThreadStatsPanel profilerPanel = new ThreadStatsPanel();
      JFrame profilerFrame = new JFrame("Embedded Profiler");
      profilerFrame.setLocationRelativeTo(DebugWindow.this);
      profilerFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      profilerFrame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          super.windowClosed(e);
          profilerPanel.discard();
        }
      });
      profilerFrame.setLayout(new BorderLayout());
      profilerFrame.add(profilerPanel, BorderLayout.CENTER);
      profilerFrame.setSize(900, 600);
      profilerFrame.setVisible(true);
    }
  }

  private class BrowseAnalyticsAction extends AbstractAction {
    public BrowseAnalyticsAction() {
      super("Browse Analytics");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Opens a new browser dialog owned by this window on each click.
      new AnalyticsBrowserDialog(DebugWindow.this);
    }
  }

  private class BrowseDestinationsAction extends AbstractAction {
    public BrowseDestinationsAction() {
      super("Browse Destinations");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Opens a new destination browser owned by this window on each click.
      new DestBrowser(DebugWindow.this);
    }
  }

  private class FXTestAction extends AbstractAction {
    public FXTestAction() {
      super("FX (Foreign Exchange) Test Harness");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Reachable only when the fx system property was true when the pane was built.
      FxMsgTest.showAsDialog(DebugWindow.this);
    }

  }

  private static class GlobalEventListener implements AWTEventListener {


    /**
     * The modifiers must equal this mask exactly, so Ctrl+Alt+Shift or Ctrl alone are ignored.
     */
    private static final int CTRL_ALT = KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;

    @Override
    public void eventDispatched(AWTEvent event) {
      KeyEvent kev = (KeyEvent) event;
      // 401 is KeyEvent.KEY_PRESSED, so only presses are handled, not releases or typed events.
      if (kev.getID() == 401 && kev.getModifiers() == CTRL_ALT) {
        int keyCode = kev.getKeyCode();
        // Forwards any key code from VK_0 upward, which covers digits, letters and higher codes.
        // For example, Ctrl+Alt+5 forwards VK_5.
        if (keyCode >= KeyEvent.VK_0) {
          debugKeyEvents.runDebugMethod(keyCode);
        }
      }
    }
  }

  /**
   * A settings-data check. It loads the master user's settings through SettingsDataDialog's loader
   * and checks that the first ORDERS template in collection 0 has a non-empty name id. It then
   * checks that TemplateLayouts holds at least one ORDERS template. Each failure records a failure
   * stack trace and makes the result false.
   */
  public static boolean main2() throws Exception {
    boolean success = true;
    String FAIL = "FAIL";

    SettingsDataContainer sdc;

    // Building the dialog already loads the settings container once in its constructor, so the
    // next line loads it a second time.
    SettingsDataDialog dlg = new SettingsDataDialog(null, true);
    sdc = dlg.getSettingsDataContainerFromUserData();
    if (sdc != null) {
      String user = sdc.getUser();
      SSTesterUtils.println("user=" + user);
      SettingsCollection sc2 = sdc.getSettingsCollection(0);
      sc2.debugDump();
      List<TemplateLayout> list = SettingsDataUser.getTemplates2(TemplateType.ORDERS, sc2, user);
      String name1 = "";
      if ((list != null) && !list.isEmpty()) {
        name1 = list.get(0).getNameId();
      }
      // An empty or missing template list leaves name1 as "", giving a message such as "FAIL,
      // user=u, name1=", which the FAIL prefix check then catches.
      String check1Msg = name1.isEmpty() ? "FAIL" : "SUCCESS";
      check1Msg += ", user=" + user + ", name1=" + name1;
      SSTesterUtils.println("check1Msg=" + check1Msg);
      if (check1Msg.startsWith(FAIL)) {
        SSTesterUtils.createFailureStackTrace(check1Msg);
        success = false;
      }
    }

    // Only the first ORDERS template is needed; its display name goes into the success message.
    String check2Msg = TemplateLayouts.getTemplatesByType(TemplateType.ORDERS)
            .findFirst()
            .map(t -> "SUCCESS - found " + t.getDisplayName())
            .orElse("FAIL. No templates for templateType=" + TemplateType.ORDERS);
    SSTesterUtils.println("check2Msg=" + check2Msg);
    if (check2Msg.startsWith(FAIL)) {
      SSTesterUtils.createFailureStackTrace(check2Msg);
      success = false;
    }
    return success;
  }

  public static void main1(UserData userData) {
    boolean useSSBridge = true;
    boolean showDialogs = true;
    try {
      long beginTestMillis = System.currentTimeMillis();
      // initTest runs first and main2 second. printTestResultsAndExit then reports the result with
      // the elapsed time. Any exception is logged and the process exits with status 4.
      SSTesterUtils.initTest(userData, useSSBridge, showDialogs);
      boolean success = main2();
      SSTesterUtils.printTestResultsAndExit(success, beginTestMillis);
    } catch (Exception ex) {
      StringOut.printException(ex);
      System.exit(4);
    }
  }

  public static void main(String[] args) {
    try {
      // The user data is built from the command-line arguments. An IOException there is printed,
      // and the test does not run.
      UserData userData = SSTesterUtils.createUserData(args);
      main1(userData);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
