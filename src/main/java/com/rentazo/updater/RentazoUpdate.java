package com.rentazo.updater;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import com.rentazo.updater.event.UpdateMessageSender;
import com.rentazo.updater.event.UpdateTimer;
import com.rentazo.updater.launcher.LauncherUtil;
import com.rentazo.updater.launcher.ProductInfo;
import com.rentazo.updater.process.ProcessFinder;
import com.rentazo.updater.redux.ScriptFileGenerator;
import com.rentazo.updater.regionselect.Region;
import com.rentazo.updater.regionselect.RegionSelectAction;
import com.rentazo.updater.service.UpdaterService;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.OSUtil;
import com.rentazo.updater.util.SafeXmlFactory;
import com.rentazo.updater.util.StartupFile;
import com.rentazo.updater.util.SystemUtil;
import com.rentazo.updater.util.XMLUtil;
import com.rentazo.updater.view.CheckForUpdatesThread;
import com.rentazo.updater.view.ConfirmRegionDialog;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RentazoUpdate
{
    private static final String LOG_PATTERN                  = "[%d{dd MMM yyyy HH:mm:ss.SSS zzz}] %m%n";
    private static final String DATE_PATTERN                 = "MMddyyyy_HHmmssSS";
    private static SimpleDateFormat dateFormat               = new SimpleDateFormat( DATE_PATTERN );
    /**
     * Fixed once when the class loads, so every log file name and other use in this run share one
     * stamp. In the pattern, "SS" is milliseconds padded to at least two digits: 7 ms gives "07"
     * and 123 ms gives "123".
     */
    public static final String NOW_STR                       = dateFormat.format( new Date() );
    public static final String DONT_AUTO_START_RENTAZO       = "doNotAutoStartRentazo";
    private static String[] startupArgs;
    private static boolean isHeadless                        = false;
    private static UpdateTimer updateTimer;
    private static UpdaterService updaterService             = null;
    private static Logger log;
    static UpdateMessageSender updateMessageSender;
    private static String UUID_PROPERTY_KEY                  = "uuid";
    public static String uuidProperty;
    private static String CHECK_UPDATE_START_TIME            = "CHECK_UPDATE_START_TIME";
    private static String CHECK_UPDATE_FINISH_TIME           = "CHECK_UPDATE_FINISH_TIME";

    private static void setStartupPropertiesFile( String argument )
    {
        int equalsIndex = argument.indexOf( "=" );
        if ( equalsIndex != -1 )
        {
            String fileName = argument.substring( equalsIndex + 1 );
            StartupFile.setStartupFileName( fileName );
        }
    }

    /**
     * Same "-ef=<folder>" form as the startup file option. main passes "-ef=.." when no folder was
     * given.
     */
    private static void setExecutionFolder( String inExecutionFolder )
    {
        int equalsIndex = inExecutionFolder.indexOf( "=" );
        if ( equalsIndex != -1 )
        {
            String fileName = inExecutionFolder.substring( equalsIndex + 1 );
            SystemUtil.setExecutionFolder( fileName );
        }
    }

    private static void setHeadlessMode( String mode )
    {
        int equalsIndex = mode.indexOf( "=" );
        if ( equalsIndex != -1 )
        {
            // Boolean.parseBoolean is true only for "true" in any case. Any other value, including
            // an empty one, turns headless mode off.
            isHeadless = Boolean.parseBoolean( mode.substring( equalsIndex + 1 ) );
        }
    }

    /**
     * Runs one full update pass. Only one pass runs at a time, guarded by the file lock. Start and
     * finish times are bookmarked in the updater properties, and one CheckForUpdatesThread runs
     * per product before the script is built.
     */
    public static void performUpdate( Logger log, boolean checkNow, final boolean stayRunning )
    {
        // CUCM-TODO: refactor to keep list of not-staged
        // package names and not install script if it's empty;
        // also only send updates_available message when there
        // are packages staged
        String[] productNames = getProductNames( getPackageList() );
        // One count per entry in productNames, including null entries. With no products, await()
        // below returns at once.
        CountDownLatch productUpdateCountdownLatch = new CountDownLatch( productNames.length );
        UpdateMessageSender messageSender = new UpdateMessageSender( log, checkNow );

        File fileLock = SystemUtil.getUpdateFileLock();
        // A null lock means another pass holds it. Return before the start time is bookmarked so
        // the running pass keeps its own timestamps.
        if ( fileLock == null )
        {
            messageSender.updateIsInProgress();
            log.error( "Exclusive file lock not obtained, another update is currently running!!" );
            return;
        }
        updateMessageSender = messageSender;

        log.info( "Exclusive file lock obtained, starting update" );

        // bookmark this Updater update
        Properties prop = SystemUtil.getUpdaterProperties();
        // The finish time is cleared here and written again only after the script has been
        // synthesized. A pass that dies midway therefore leaves it empty.
        prop.setProperty( CHECK_UPDATE_START_TIME, System.currentTimeMillis() + "" );
        prop.setProperty( CHECK_UPDATE_FINISH_TIME, "" );
        SystemUtil.saveUpdaterProperties( prop );

        for ( String productName : productNames )
        {
            // just in case old products left over, purge.
            if ( !SystemUtil.isSAC( productName ) )
            {
                // A failed delete is only logged. The loop still goes on to create a default
                // version file and start the check.
                try
                {
                    Path versionFile = SystemUtil.getExecutionPath( productName )
                            .resolve( "version.xml" );
                    Files.deleteIfExists( versionFile );
                }
                catch ( IOException ioe )
                {
                    log.info( "WARNING: can't cleanup/remove version.xml file from the old directory... ",
                            ioe.getMessage(), ioe );
                }
            }

            // already upgraded to a supported version, therefore the version.xml
            // should exist!
            if ( SystemUtil.isSAC( productName ) )
            {
                log.info( "isSac version" );
                Path versionPath = SystemUtil.getCurrentVersionFile( productName );
                if ( Files.exists( versionPath ) == false )
                {
                    log.info( "version file does not exist" );
                    String companyName = SystemUtil.getCompanyName( productName );
                    log.info( "companyName: " + companyName );
                    // Without a company name the product cannot be launched. The lock is released
                    // before exiting so the next pass can take it. With -DdebugUpdater=true the
                    // process keeps running.
                    if ( companyName == null || companyName.isEmpty() )
                    {
                        log.error( "No company id found in version.xml or startup.properties.  Unable to launch system." );
                        SystemUtil.releaseUpdateFileLock( fileLock );
                        if ( !Boolean.getBoolean( "debugUpdater" ) )
                        {
                            System.exit( 1 );
                        }
                    }
                }
            }

            // Create a version.xml file if none exists.
            XMLUtil.createDefaultVersionFile( productName, true );

            // The checks for all products run at the same time. The latch is what joins them
            // before the script is synthesized.
            new Thread( new CheckForUpdatesThread( productName, productUpdateCountdownLatch, updateMessageSender,
                    checkNow ) ).start();
        }

        try
        {
            // Blocks until every product check has counted down. The script must only be built
            // from complete results.
            productUpdateCountdownLatch.await();
            boolean updatesAreAvailable = ScriptFileGenerator.synthesizeScriptFile( productNames, checkNow, log );
            runScriptOrNotifyClient( productNames, log );

            // bookmark that Updater update is finished
            prop.setProperty( CHECK_UPDATE_FINISH_TIME, System.currentTimeMillis() + "" );
            SystemUtil.saveUpdaterProperties( prop );

            // finished is sent only when at least one product was listed.
            if ( productNames != null && productNames.length > 0 )
            {
                updateMessageSender.finished();
                // CUCM-TODO: should we send updates_complete instead?
            }

            if ( SystemUtil.releaseUpdateFileLock( fileLock ) )
            {
                log.info( "Exclusive file lock released" );
            }
            else
            {
                log.error( "Exclusive file lock not released!!" );
            }

            log.info( "Exclusive file lock deleted" );
            SystemUtil.checkDeleteLockFileLock();

            // With stayRunning, switching to headless mode makes later runScriptOrNotifyClient
            // calls run the script instead of only notifying. Otherwise the process exits with
            // code 1 after a scheduled pass, or after a manual check that found updates. A manual
            // check with nothing new keeps running.
            if ( stayRunning == true )
            {
                setHeadlessMode( "--headless=true" );
            }
            else if ( ( checkNow == false || updatesAreAvailable == true )
                      && !Boolean.getBoolean( "debugUpdater" ) )
            {
                System.exit( 1 );
            }
        }
        catch ( InterruptedException | IOException e )
        {
            log.error( e.getLocalizedMessage(), e );
            SystemUtil.releaseUpdateFileLock( fileLock );
        }
    }

    /**
     * If no Rentazo processes are running, then:
     * - run the batch script if we're in headless mode (autostart at login)
     * - @see populateStagedProductsString() to find info
     * and send updates_staged message if the update script exists
     * (there is a version of some products staged).
     *
     * @param productNames
     * @param log
     */
    public static void runScriptOrNotifyClient( String[] productNames, Logger log )
    {
        // The script runs only when no Rentazo process is found and the updater is headless. If
        // the running state cannot be determined, this is treated like "running" and falls through
        // to notify instead.
        if ( ProcessFinder.isAnyRentazoProcessRunning() == ProcessFinder.RentazoRunningState.notrunning
             && isHeadless() )
        {
            boolean scriptFailed = runScript( log );
            if ( scriptFailed )
            {
                // TODO:
                // this is really not critical since Rentazo is not running
                // but if restarting Rentazo fails we may want to somehow notify
                // whoever is managing the headless mode that this failed
                // and at least we can open a dialog here?
                //
                // TODO: check that the dialog works
                //
                JOptionPane.showMessageDialog( null,
                                               "Failed to update and start Rentazo.\n" +
                                                       "Please contact technical support",
                                               "Update Failed", JOptionPane.ERROR_MESSAGE );
            }
        }
        else if ( updaterService != null )
        {
            /*
             * If the script exists -- most likely a product version
             * was staged. Therefore notify that the system should
             * be restarted -- the script will install those updates.
             */
            if ( SystemUtil.getUpdateScriptFilePath().toFile().exists() )
            {
                // An empty string means no product had a staged version, so no message is sent.
                String stagedVersionsInfo = populateStagedProductsString( productNames, log );
                if ( !stagedVersionsInfo.isEmpty() )
                {
                    updateMessageSender.updatesStaged( stagedVersionsInfo );
                }
            }
            else
            {
                log.info( "Could not get update script from update directory. Not sending UPDATES_AVAILABLE message." );
            }
        }
    }

    /**
     * Runs the update script, if it exists.
     *
     * @return true if the script could not be run
     */
    private static boolean runScript( Logger log )
    {
        boolean scriptFailed = false;

        try
        {
            Path updateScript = SystemUtil.getUpdateScriptFilePath();
            if ( updateScript.toFile().exists() )
            {
                log.info( "update script found, will attempt to run" );
                if ( OSUtil.isWindows() )
                {
                    // -DshowDOSWindow=true opens a visible console. The empty "" argument is the
                    // window title that "start" takes as its first quoted argument, so the script
                    // path is not mistaken for it.
                    if ( Boolean.getBoolean( "showDOSWindow" ) )
                    {
                        log.info( "CMD: cmd /c start \"\" <updateScript>" );
                        new ProcessBuilder( "cmd", "/c", "start", "", updateScript.toString() ).start();
                    }
                    else
                    {
                        // The runner script is rebuilt before every use so it always matches what
                        // ScriptFileGenerator currently writes.
                        ensureRunnerScriptExists();
                        String runnerScript = HomeDirectoryUtil.findRunnerScript().toAbsolutePath().toString();
                        log.info( "CMD: wscript.exe <runnerScript> <updateScript>" );

                        new ProcessBuilder( "wscript.exe", runnerScript, updateScript.toString() ).start();

                    }
                }
                else if ( OSUtil.isMac() || OSUtil.isUnix() )
                {
                    // the generated script is written for bash (shopt, &>), which sh need not be
                    log.info( "CMD: bash <updateScript>" );

                    new ProcessBuilder( "bash", updateScript.toString() ).start();
                }
            }
            else
            {
                log.info( "No script to run - returning" );
            }
        }
        catch ( Exception e )
        {
            log.error( "Could not install staged updates using script." );
            log.error( e.getLocalizedMessage() );
            scriptFailed = true;
        }

        log.info( "runScript returning, (script failed = " + scriptFailed + " )" );
        return scriptFailed;
    }

    /**
     * True unless the system property doNotAutoStartRentazo is "true".
     */
    public static boolean isAutoStart()
    {
        return !Boolean.getBoolean( DONT_AUTO_START_RENTAZO );
    }

    /**
     * Expects "-Dkey=value" and drops the first two characters as the prefix. For example
     * "-Dsun.rmi.transport.tcp.maxConnectionThreads=0" sets key
     * "sun.rmi.transport.tcp.maxConnectionThreads" to "0". Without '=', nothing is set.
     */
    private static void setSystemProperty( String option )
    {
        int equalsIndex = option.indexOf( "=" );
        if ( equalsIndex != -1 )
        {
            String key = option.substring( "-D".length(), equalsIndex );
            String value = option.substring( equalsIndex + 1 );
            System.setProperty( key, value );
        }
    }

    public static void main( String[] inArgs )
    {
        setupLogger();

        try
        {
            boolean executionFolderWasOverridden = false;
            // Options are matched by prefix, so the value must follow '=' in the same argument.
            for ( String arg : inArgs )
            {
                if ( arg.startsWith( "-sp" ) )
                {
                    setStartupPropertiesFile( arg );
                }
                if ( arg.startsWith( "-ef" ) )
                {
                    // user has specified the execution folder
                    executionFolderWasOverridden = true;
                    setExecutionFolder( arg );
                }
                if ( arg.startsWith( "--headless" ) )
                {
                    setHeadlessMode( arg );
                }
            }

            if ( executionFolderWasOverridden == false )
            {
                setExecutionFolder( "-ef=.." );
            }

            setSystemProperty( "-Dsun.rmi.transport.tcp.maxConnectionThreads=0" );

            Properties prop = SystemUtil.getUpdaterProperties();
            // The UUID is generated only on the first run and persisted. Later runs reuse the
            // stored value.
            uuidProperty = prop.getProperty( UUID_PROPERTY_KEY );
            if ( uuidProperty == null )
            {
                UUID uuid = UUID.randomUUID();
                uuidProperty = uuid.toString();
                prop.setProperty( UUID_PROPERTY_KEY, uuidProperty );
                SystemUtil.saveUpdaterProperties( prop );
            }

            // stop any other running Updater instance
            SystemUtil.killAnyOtherUpdaterInstance();

            // Only the interactive updater clears a leftover lock, after other instances have been
            // stopped. A headless instance leaves the lock alone.
            if ( !isHeadless() )
            {
                // remove any lock file if leftover. WE are now the new / primary
                // dwn updater process
                log.info( "Exclusive file lock deleted" );
                SystemUtil.checkDeleteLockFileLock();
            }

            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            UIManager.getLookAndFeelDefaults().put( "Table.alternateRowColor",
                                                    new Color( 0xf8f7ef ) );

            startupArgs = inArgs;

            ProcessFinder.RentazoRunningState runningState = ProcessFinder.isAnyRentazoProcessRunning();
            // If updates are staged and no Rentazo
            // instances are running:
            // installs any update and exits.
            if ( runningState == ProcessFinder.RentazoRunningState.notrunning &&
                 SystemUtil.getUpdateScriptFilePath().toFile().exists() )
            {
                // replace the start command in the script with the Updater restart commands
                updateScriptWithCurrentOptions();
                boolean scriptFailed = runScript( log );
                // Exit code 0 only when the script was started. If it fails, the updater carries
                // on with the normal launch below.
                if ( scriptFailed == false )
                {
                    if ( !Boolean.getBoolean( "debugUpdater" ) )
                    {
                        log.info( "runScript returned normally - exiting Updater" );
                        System.exit( 0 );
                    }
                }
            }
            else if ( SystemUtil.getUpdateScriptFilePath().toFile().exists() )
            {
                if ( runningState == ProcessFinder.RentazoRunningState.notrunning )
                {
                    log.info(
                            "Potentially staged updates were not considered, because another Rentazo process was running." );
                }
                else
                {
                    log.info(
                            "Potentially staged updates were not considered, unable to determine running processes." );
                }
            }

            log.info( "Current Process's running: " );
            ProcessFinder.dumpProcesses();

            log.info( "Memory Settings: " );
            SystemUtil.dumpMemorySettings();

            log.info( "isAutoStart=" + isAutoStart() );

            // -DforcePerformUpdate=true sends an interactive start down the headless path, so an
            // update pass runs right away instead of a product launch.
            boolean forcePerformUpdate = Boolean.getBoolean( "forcePerformUpdate" );
            if ( isHeadless() == false && forcePerformUpdate == false )
            {
                log.info( "launch product" );

                // the region is confirmed before a product that connects through it is launched
                guessAndConfirmRegion();

                String[] productNames = getProductNames();

                // create a copy of ProductInfo objects for products we have
                List<ProductInfo> pInfos = getProductInfo( productNames );
                for ( ProductInfo pInfo : pInfos )
                {
                    log.info( "pInfo : \n" + pInfo.toString() );
                }
                // if enough time has elapsed since the last check, schedule
                // updates and check for updates now
                if ( isCheckForUpdate() )
                {
                    // Missing settings default to 0:00. A non-numeric value throws
                    // NumberFormatException, which ends main through the catch below.
                    int hour = Integer.parseInt( SystemUtil.getUpdaterProperties().getProperty( "updateHour", "0" ) );
                    int minute = Integer.parseInt( SystemUtil.getUpdaterProperties().getProperty( "updateMinute", "0" ) );
                    updateTimer = new UpdateTimer();
                    updateTimer.setupUpdateTimer( log, hour, minute );
                    updaterService = new UpdaterService();
                    updaterService.startService();
                    new Thread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            performUpdate( log, false, false );
                        }
                    } ).start();
                }
                // Order matters here. Tampered products always get the launcher. Otherwise a
                // non-static set whose release equals default launches default directly. A single
                // product launches directly, and anything else shows the launcher.
                if ( LauncherUtil.isAnyTampered( pInfos ) == true )
                {
                    LauncherUtil.showLauncher( pInfos );
                }
                else if ( !LauncherUtil.isStaticProducts( pInfos ) &&
                          LauncherUtil.isReleaseEqualToDefault( pInfos ) )
                {
                    LauncherUtil.doLaunch( LauncherUtil.getDefault( pInfos ), false, log );
                }
                else if ( pInfos.size() == 1 )
                {
                    LauncherUtil.doLaunch( pInfos.get( 0 ), false, log );
                }
                else
                {
                    LauncherUtil.showLauncher( pInfos );
                }
            }
            else
            {
                // else let's schedule the update based on the updater properties.
                int hour = Integer.parseInt( SystemUtil.getUpdaterProperties().getProperty( "updateHour", "0" ) );
                int minute = Integer.parseInt( SystemUtil.getUpdaterProperties().getProperty( "updateMinute", "0" ) );
                updateTimer = new UpdateTimer();
                updateTimer.setupUpdateTimer( log, hour, minute );
                updaterService = new UpdaterService();
                updaterService.startService();

                // In headless mode the pass runs on the main thread.
                if ( isCheckForUpdate() || forcePerformUpdate == true )
                {
                    performUpdate( log, false, false );
                }
            }

        }
        catch ( Exception e )
        {
            log.error( "Error in main:", e );
        }
    }

    // Sets up the root logger with a file appender and a console appender.
    private static void setupLogger()
    {
        // SLF4J
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        log = loggerContext.getLogger( "ROOT" );

        // Removes the appender named "console" from the root logger so log lines are not printed
        // twice. The file and console appenders are then added with LOG_PATTERN.
        log.detachAppender( "console" );

        // Each appender gets its own started encoder. The console appender below builds a second
        // one rather than sharing this one.
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext( loggerContext );
        encoder.setPattern( LOG_PATTERN );
        encoder.setCharset( Charset.forName( "UTF-8" ) );
        encoder.start();

        Path logFolder = null;
        try
        {
            logFolder = HomeDirectoryUtil.findLogDirectory();
        }
        catch ( IOException e1 )
        {
            // Falls back to the working directory when no log directory can be found.
            logFolder = Paths.get( "." );
        }

        final Path logFile = logFolder.resolve( "dwndebug_" + NOW_STR + ".txt" );

        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setContext( loggerContext );
        fileAppender.setEncoder( encoder );
        fileAppender.setFile( logFile.toAbsolutePath().toString() );
        // Overwriting is harmless because NOW_STR makes the file name different on each run.
        fileAppender.setAppend( false );
        fileAppender.start();

        // setup console appender
        PatternLayoutEncoder encoder2 = new PatternLayoutEncoder();
        encoder2.setContext( loggerContext );
        encoder2.setPattern( LOG_PATTERN );
        encoder2.setCharset( Charset.forName( "UTF-8" ) );
        encoder2.start();

        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<ILoggingEvent>();

        appender.setContext( loggerContext );
        appender.setEncoder( encoder2 );
        appender.start();

        log.setLevel( Level.ALL );
        log.addAppender( fileAppender );
        log.addAppender( appender );

    }

    // Rewrites the update script, replacing start command lines with the
    // commands that restart the Updater.
    private static void updateScriptWithCurrentOptions()
    {
        Path updateScript = SystemUtil.getUpdateScriptFilePath();

        if ( ( updateScript != null ) && ( updateScript.toFile().exists() ) )
        {
            StringBuilder contentBuilder = new StringBuilder();
            String startCommand = ScriptFileGenerator.getStartCommand();

            // read the update script, substituting the start command lines
            try ( BufferedReader reader = new BufferedReader(
                    new FileReader( updateScript.toString() ) ) )
            {
                String currentLine;
                while ( ( currentLine = reader.readLine() ) != null )
                {
                    if ( currentLine.startsWith( startCommand ) )
                    {
                        contentBuilder.append( ScriptFileGenerator.addBatchScriptCommandsToRestartUpdater() );
                        continue;
                    }
                    contentBuilder.append( currentLine ).append( System.lineSeparator() );
                }
            }
            catch ( IOException e )
            {
                log.error( e.getLocalizedMessage(), e );
                return;
            }

            try ( FileWriter writer = new FileWriter( updateScript.toFile() ) )
            {
                writer.write( contentBuilder.toString() );
            }
            catch ( IOException e )
            {
                log.error( e.getLocalizedMessage(), e );
            }
        }
    }

    /**
     * Helper method to generate the ProductInfo object for each valid product
     * discovered.
     *
     * @return
     */
    private static List<ProductInfo> getProductInfo( String[] productNames )
    {
        log.info( "getProductInfos" );
        ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

        ArrayList<String> productNameList = new ArrayList<>( Arrays.asList( productNames ) );

        // use the test product list if the testList system property is set
        if ( !System.getProperty( "testList", "false" ).equals( "false" ) )
        {
            productList = new ArrayList<ProductInfo>( LauncherUtil.getProductTestList() );
        }
        else
        {

            // always create the default
            if ( productNameList.contains( "default" ) == false )
            {
                productNameList.add( "default" );
            }

            for ( String productName : productNameList )
            {
                log.info( "getProductInfo: " + productName );

                ProductInfo pInfo = SystemUtil.getPackageInfo( productName );
                if ( ( pInfo != null ) &&
                     ( pInfo.getProductVersion() != null ) &&
                     ( pInfo.getProductVersion().isEmpty() == false ) )
                {
                    productList.add( pInfo );
                }
            }
        }

        String lastLaunchedProductName = SystemUtil.getLastLaunchedProduct();
        ProductInfo lastLaunchedPI = LauncherUtil.getProduct( lastLaunchedProductName, productList );
        if ( lastLaunchedPI != null )
        {
            // Clearing every flag first leaves exactly one product flagged. When the last launched
            // product is not found, the existing flags are left as they are.
            for ( ProductInfo pI : productList )
            {
                // make sure we've set the most recently launched
                // precisely ONE time.
                pI.setMostRecentlyLaunched( false );
            }
            lastLaunchedPI.setMostRecentlyLaunched( true );
        }

        // This copy is taken before release is removed, so pruneDuplicates still compares against
        // the full set.
        ArrayList<ProductInfo> productListOriginalCopy = new ArrayList<>( productList );

        // So this check will tell us about duplicates
        if ( LauncherUtil.isReleaseEqualToDefault( productList ) == true )
        {
            // release and default are the same, so keep only the default
            ProductInfo release = LauncherUtil.getRelease( productList );
            productList.remove( release );
        }

        // remove products that duplicate release or default
        return pruneDuplicates( productListOriginalCopy, productList );

    }

    /**
     * An empty list counts as valid. A single tampered or error product makes the whole list
     * invalid.
     */
    private static boolean isValidProducts( List<ProductInfo> productList )
    {

        for ( ProductInfo pInfo : productList )
        {
            if ( ( pInfo.getValidationState() == JarTamperVerifier.validationState.tampered ) ||
                 ( pInfo.getValidationState() == JarTamperVerifier.validationState.error ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Check for duplicates.
     *
     * @param productListCopy
     * @param productList
     * @return
     */
    private static ArrayList<ProductInfo> pruneDuplicates( ArrayList<ProductInfo> productListCopy,
                                                           ArrayList<ProductInfo> productList )
    {

        // remove release and default since we will keep the others if needed
        productListCopy.remove( LauncherUtil.getRelease( productList ) );
        productListCopy.remove( LauncherUtil.getDefault( productList ) );
        for ( ProductInfo pInfo : productListCopy )
        {
            if ( LauncherUtil.isProductEqualToReleaseOrDefault( pInfo, productList ) )
            {
                productList.remove( pInfo );
            }
        }

        return productList;
    }

    /**
     * For each staged Rentazo found (fall back to product(s)) -- get info
     * (package name, version) for all products staged
     *
     * @return if no updates then empty string
     */
    private static String populateStagedProductsString( String[] productNameList, Logger log )
    {
        ArrayList<String> stagedProductsNamesAndVersions = new ArrayList<>();

        for ( String productName : productNameList )
        {
            Document doc = null;
            try
            {
                doc = XMLUtil.getStagedXMLVersionFile( productName );
            }
            catch ( IOException e )
            {
                log.debug( "Unabled to find staged version.xml for product {}", productName );
                continue;
            }

            // first get the product version

            String stagedVersion = getStagedProductVersion( doc );
            if ( !stagedVersion.isEmpty() )
            {
                stagedProductsNamesAndVersions.add( productName + " " + stagedVersion );
            }
            else
            {
                // version.xml may not contain product version  ( such as a cacerts.jar file )
                // try properties as fall back solution.
                Properties pInfoProperties = SystemUtil.getStagedPackageInfoProperties( productName );
                if ( pInfoProperties != null && !pInfoProperties.isEmpty() )
                {
                    stagedProductsNamesAndVersions.add( pInfoProperties.getProperty( "package" ) + " " +
                                                        pInfoProperties.getProperty( "packageVersion" ) );
                }
            }
        }
        return String.join( ", ", stagedProductsNamesAndVersions );
    }

    /**
     * Returns "" when doc is null or has no rentazo.jar product. Child names match
     * case-insensitively, and if there are several "version" children the last one wins.
     */
    private static String getStagedProductVersion( Document doc )
    {
        String productVersion = "";

        if ( doc != null )
        {
            // only looking at Rentazo, so check filename.
            Node node = findRentazoProduct( doc );
            if ( node != null )
            {
                NodeList nodeList = node.getChildNodes();

                for ( int i = 0; i < nodeList.getLength(); i++ )
                {
                    Node child = nodeList.item( i );
                    String name = child.getNodeName();
                    String value = child.getTextContent();

                    if ( "version".equalsIgnoreCase( name ) )
                    {
                        productVersion = value;
                    }
                }
            }
        }
        return productVersion;
    }

    /**
     * @param doc
     * @return the product node whose filename is rentazo.jar, or null
     */
    private static Node findRentazoProduct( Document doc )
    {
        NodeList nodeList = doc.getElementsByTagName( "product" );

        for ( int i = 0; i < nodeList.getLength(); i++ )
        {
            Node node = nodeList.item( i );
            NodeList children = node.getChildNodes();

            for ( int j = 0; j < children.getLength(); j++ )
            {
                String name = children.item( j ).getNodeName();
                String value = children.item( j ).getTextContent();

                if ( name.equals( "filename" ) )
                {
                    if ( value.equals( "rentazo.jar" ) )
                    {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isHeadless()
    {
        return isHeadless;
    }

    /**
     * Returns true if the last update check started more than a day ago.
     *
     * @return
     */
    private static boolean isCheckForUpdate()
    {
        boolean retval = false;
        Properties prop = SystemUtil.getUpdaterProperties();

        String lastCheckedTimeString = prop.getProperty( CHECK_UPDATE_START_TIME, "" );

        prop.setProperty( CHECK_UPDATE_FINISH_TIME, lastCheckedTimeString );
        boolean success = SystemUtil.saveUpdaterProperties( prop );

        if ( success )
        {
            long lastCheckedTime = SystemUtil.getLongProperty( SystemUtil.getUpdaterProperties(),
                                                               CHECK_UPDATE_START_TIME );
            if ( lastCheckedTime < ( System.currentTimeMillis() - ( 1000 * 60 * 60 * 24 ) ) )
            {
                retval = true;
            }
        }
        else
        {
            log.error( "Error: unable to check last update time, skipping" );
        }
        return retval;

    }

    /**
     * Returns a stub package list.
     *
     * @return
     */
    private static Document _getPackageList()
    {
        Document doc = null;
        String stubReturnData = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
                                "<update>" +
                                "<package>Rentazo</package>" +
                                "<package>RentazoBetax</package>" +
                                "<package>RentazoUATx</package>" +
                                "</update>";

        try
        {
            DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
            // The stub contains only ASCII, so the platform default charset used by getBytes()
            // reads it the same everywhere.
            dbFactory.setNamespaceAware( true );

            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            ByteArrayInputStream bais = new ByteArrayInputStream( stubReturnData.getBytes() );
            doc = dBuilder.parse( bais );

        }
        catch ( Exception e )
        {
            log.error( e.getLocalizedMessage(), e );
        }
        return doc;
    }

    /**
     * get the list of product packages
     *
     */
    private static Document getPackageList()
    {
        return new RequestPackages( log ).blocking_gettPackagesList();
    }

    /**
     * get the package names from the document, which contains the list
     *
     */
    private static String[] getProductNames( Document doc )
    {
        String[] packageList = new String[0];
        if ( doc != null )
        {
            NodeList nodeList = doc.getElementsByTagName( "package" );
            if ( nodeList.getLength() > 0 )
            {
                packageList = new String[nodeList.getLength()];

                for ( int i = 0; i < nodeList.getLength(); i++ )
                {
                    Node node = nodeList.item( i );
                    String packageName = node.getTextContent();
                    if ( packageName != null && !packageName.isEmpty() )
                    {
                        // we will consider "rentazo" to be "release" product
                        // name
                        if ( packageName.equalsIgnoreCase( "rentazo" ) )
                        {
                            packageName = "release";
                        }

                        packageList[i] = packageName;
                    }
                }
            }
        }

        return packageList;
    }

    /**
     * get the package names on the client system
     *
     */
    private static String[] getProductNames()
    {
        ArrayList<String> pNames = new ArrayList<>();

        // Grab path to ef packages
        Path filePath = SystemUtil.getExecutionPath( "" );
        File temp = filePath.toFile();
        File[] files = temp.listFiles();
        for ( File file : files )
        {
            if ( file.exists() && file.isDirectory() && !file.isHidden() )
            {
                String productName = "";
                Object[] paramArray = { file.exists(), file.isDirectory(), file.isHidden(), file.getName() };
                log.debug( "{}, {}, {}, {}", paramArray );
                productName = file.getName();
                String packageName = SystemUtil.getCurrentPackage( productName );

                //only look at Rentazo, filter out any other products in ef and
                //make sure it's not an unused package in the properties file
                if ( packageName != null )
                {
                    String versionStr = SystemUtil.getRentazoJarVersion( packageName );
                    if ( versionStr.equals( "0.0.0" ) == false )
                    {
                        pNames.add( productName );
                    }
                }
            }
        }

        return pNames.toArray( new String[pNames.size()] );
    }

    private static void guessAndConfirmRegion()
    {
        Region guessedRegion = SystemUtil.checkStartupPropertiesForRegion();
        if ( guessedRegion != null )
        {
            ConfirmRegionDialog confirmRegionDialog = new ConfirmRegionDialog( guessedRegion.getDisplay() );
            // The region is applied only after the user confirms the guessed one.
            if ( confirmRegionDialog.getOkButtonClicked() )
            {
                String userSelectedRegion = confirmRegionDialog.getUserSelectedRegion();
                new RegionSelectAction( userSelectedRegion );
            }
        }
    }

    public static String[] getStartupArgs()
    {
        return startupArgs;
    }

    /**
     * The timer exists only after main has scheduled updates. Earlier calls are logged and
     * dropped.
     */
    public static void updateCheckForUpdateTime( String checkForUpdateTime )
    {
        if ( updateTimer != null )
        {
            updateTimer.updateUpdateTime( checkForUpdateTime );
        }
        else
        {
            log.error(
                    "Error: updateCheckForUpdateTime received update time of {}, but was not yet set up to handle messages.",
                    checkForUpdateTime );
        }
    }

    public static void checkForUpdatesNow()
    {
        log.debug( "Check for updates now" );
        // A manual check with stayRunning false: after the pass, the updater exits only if updates
        // are available.
        performUpdate( log, true, false );
    }

    // Recreates the runner script.
    public static void ensureRunnerScriptExists()
    {
        if ( HomeDirectoryUtil.findRunnerScript().toFile().exists() )
        {
            HomeDirectoryUtil.findRunnerScript().toFile().delete();
        }
        ScriptFileGenerator.createRunnerScript( HomeDirectoryUtil.findRunnerScript() );
    }

    /**
     * Check if the staged version.xml contains a cacert that needs update
     *
     * @param productName
     * @param stagedDoc
     * @param log
     * @return true if further processing (like scripts) is warranted
     */
    private static boolean hasStagedCacertUpdate( String productName, Document stagedDoc,
                                                  Logger log )
    {
        String currentCacertVersion = "";

        currentCacertVersion = getInstalledCacertVersion( log );

        String stagedCacertVersion = "";
        if ( stagedDoc != null )
        {
            stagedCacertVersion = getCurrentCacertVersion( stagedDoc );
        }

        if ( stagedCacertVersion.isEmpty() )
        {
            return false;
        }

        if ( currentCacertVersion.isEmpty() )
        {
            return true;
        }

        return isVersionNewer( stagedCacertVersion, currentCacertVersion );

    }

    /**
     * Compare two version strings in X.Y.Z format.
     *
     * @param newVersion version to check
     * @param oldVersion version to compare against
     * @return true if newVersion is strictly greater than oldVersion
     */
    private static boolean isVersionNewer( String newVersion, String oldVersion )
    {
        if ( newVersion == null || newVersion.isEmpty() )
        {
            return false;
        }
        if ( oldVersion == null || oldVersion.isEmpty() )
        {
            return true;
        }

        String[] newParts = newVersion.split( "\\." );
        String[] oldParts = oldVersion.split( "\\." );
        int length = Math.max( newParts.length, oldParts.length );

        for ( int i = 0; i < length; i++ )
        {
            int newPart = ( i < newParts.length ) ? parseVersionPart( newParts[i] ) : 0;
            int oldPart = ( i < oldParts.length ) ? parseVersionPart( oldParts[i] ) : 0;

            if ( newPart > oldPart )
            {
                return true;
            }
            if ( newPart < oldPart )
            {
                return false;
            }
        }
        return false; // equal versions
    }

    private static int parseVersionPart( String part )
    {
        try
        {
            // A non-numeric part, or one too large for an int, counts as 0. For example "2a"
            // compares as 0.
            return Integer.parseInt( part.trim() );
        }
        catch ( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Find a product node by filename in a version.xml document.
     *
     * @param doc root document
     * @param targetFilename filename to search for
     * @return the product node, or null if not found
     */
    private static Node findProductByFilename( Document doc, String targetFilename )
    {
        return findProductByFilename( doc, targetFilename, false );
    }

    /**
     * Find a product node by filename in a version.xml document, with optional
     * prefix matching for cross-product inclusion.
     *
     * @param doc root document
     * @param targetFilename filename to search for
     * @param allowPrefixMatch if true, also match filenames starting with "targetFilename-"
     * @return the product node, or null if not found
     */
    private static Node findProductByFilename( Document doc, String targetFilename, boolean allowPrefixMatch )
    {
        NodeList nodeList = doc.getElementsByTagName( "product" );
        Node exactMatch = null;
        Node prefixMatch = null;

        for ( int i = 0; i < nodeList.getLength(); i++ )
        {
            Node node = nodeList.item( i );
            NodeList children = node.getChildNodes();

            for ( int j = 0; j < children.getLength(); j++ )
            {
                String name = children.item( j ).getNodeName();
                String value = children.item( j ).getTextContent();

                if ( name.equals( "filename" ) )
                {
                    if ( value.equals( targetFilename ) )
                    {
                        exactMatch = node;
                    }
                    else if ( allowPrefixMatch && prefixMatch == null && value.startsWith( targetFilename + "-" ) )
                    {
                        prefixMatch = node;
                    }
                }
            }
        }
        return exactMatch != null ? exactMatch : prefixMatch;
    }

    /**
     * Extract the cacert version from a version.xml document.
     * Finds a product with filename "cacerts" using prefix matching and returns its version.
     *
     * @param doc root xml document
     * @return version string if found, otherwise empty string
     */
    private static String getCurrentCacertVersion( Document doc )
    {
        if ( doc == null )
        {
            return "";
        }

        // Prefix matching is on, so versioned filenames such as "cacerts-<something>" are found
        // too.
        Node cacertNode = findProductByFilename( doc, "cacerts", true );

        if ( cacertNode != null )
        {
            String version = getChildValue( cacertNode, "version" );
            if ( !version.isEmpty() )
            {
                return version;
            }
        }
        return "";
    }

    /**
     * Read the cacert version from the installed version.xml file.
     * Returns empty string if the file doesn't exist or cacert not found.
     *
     * @param log logger used for error reporting
     * @return version string if found in installed version, otherwise empty string
     */
    private static String getInstalledCacertVersion( Logger log )
    {
        String currentCacertVersion = "";
        try
        {
            // Reads the version.xml at the root of the execution path, not a per-product one. Any
            // failure yields "", which hasStagedCacertUpdate treats as nothing installed.
            Path mainVersionFile = SystemUtil.getExecutionPath( "" ).resolve( "version.xml" );
            if ( Files.exists( mainVersionFile ) )
            {
                Document mainDoc = XMLUtil.parseXMLFile( mainVersionFile );
                if ( mainDoc != null )
                {
                    currentCacertVersion = getCurrentCacertVersion( mainDoc );
                }
            }
        }
        catch ( Exception e )
        {
            log.debug( "Unable to read main directory version.xml for cacert version" );
        }
        return currentCacertVersion;
    }

    /**
     * Find a child node by name and return its text content.
     *
     * @param parent parent node to search
     * @param childName child element name to find
     * @return child text content, or empty string if not found
     */
    private static String getChildValue( Node parent, String childName )
    {
        NodeList children = parent.getChildNodes();
        for ( int i = 0; i < children.getLength(); i++ )
        {
            Node child = children.item( i );
            if ( childName.equalsIgnoreCase( child.getNodeName() ) )
            {
                String value = child.getTextContent();
                if ( value != null && !value.trim().isEmpty() )
                {
                    return value.trim();
                }
            }
        }
        return "";
    }

}
