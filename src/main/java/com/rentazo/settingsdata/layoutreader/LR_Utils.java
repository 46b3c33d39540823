/*
 * Static helpers for the readers. They locate or create the report directories, and read the user
 * list file into LR_UserDomain objects after a confirmation dialog and a text check. They also log
 * in and set the master UserData that other classes use for server calls, and write report files
 * named with a timestamp or given directly. finish turns a list whose first element is the file
 * name into a file in the output directory.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.HomeDirectoryUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/*  Utilities for use by the various Readers
 *  
 */


public class LR_Utils {
	private final static String PROJECT_DIR_NAME="settingsReports";
	private final static String OUTPUT_DIR_NAME="output";
	private final static String INPUT_USER_FILE_NAME= "userList.txt";
	/**
	 * The byte order mark as it appears after UTF-8 decoding; it is stripped from each line so the
	 * first user name does not carry it.
	 */
	private final static String UTF_8_BOM = "\uFEFF";

	private LR_Utils() {
		// Blocks instantiation, including through reflection.
		throw new AssertionError();
	}

	public static File getAppDataProjectDir() {
		File retval = new File(HomeDirectoryUtil.findSettingsAdminDirectory(), PROJECT_DIR_NAME);
		// mkdir creates only this last level, so the settings admin directory must already exist
		// for it to succeed.
		if (!retval.exists())
			retval.mkdir();

		return retval;
	}	

	public static File getOutputDir() {
		// Also creates the project directory first, through getAppDataProjectDir.
		File retval = new File(getAppDataProjectDir(), OUTPUT_DIR_NAME);
		if (!retval.exists())
			retval.mkdir();

		return retval;
	}


	public static void loadStartupProperties(Properties properties) throws IOException {
		// load the properties from the startup file
		File startupDir = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), "startup");
		File startupFile = new File(startupDir, "startup.properties");
		// try-with-resources closes the stream even when load throws, and a missing file raises
		// FileNotFoundException to the caller.
		try (FileInputStream startupIS = new FileInputStream(startupFile)) {
			properties.load(startupIS);
		}
	}

	public static void readUsers(ArrayList<LR_UserDomain> userList) throws IOException {
		File inputFile = new File(getAppDataProjectDir(), INPUT_USER_FILE_NAME);
		if (!inputFile.exists()) {
			// Thrown instead of returning an empty list, so callers must handle a missing file.
			throw new IOException("Input file does not exist. Please create it: " + inputFile);
		}
		loadUserListFromFile(userList, inputFile);
	}

	public static void loadUserListFromFile(ArrayList<LR_UserDomain> userList, File inputFile)
			throws IOException {
		String msg = "The expected file format is this:\n  User,Domain,authServer (like dev-authsql)\nIf just 'User,Domain' is used, then it will be converted to 'User,Domain,"+LR_UserDomain.DFLT_SRV+"'.\nContinue?";
		LogFile2.println(msg);
		// Answering No, or closing the dialog, returns with userList unchanged.
		int opt = JOptionPane.showConfirmDialog(null, msg, "Read A File", JOptionPane.YES_NO_OPTION);	
		if(opt != JOptionPane.YES_OPTION) {
			LogFile2.println("User selected: NO");
			return;
		}
		// The file is rejected before any line is read.
		if(!isTextFile(inputFile)) {
			msg = "The selected file must be a text file.";
			LogFile2.println(msg);
			JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		LogFile2.println("User selected: YES");

		// Counts every physical line from 1, including blank and comment lines, so the logged
		// number matches the file.
		int ii=1;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(inputFile), StandardCharsets.UTF_8));
		String line = null;
		while ((line = reader.readLine()) != null) {
			LogFile2.println("line="+line);
			// trim does not remove the byte order mark, so it is removed separately.
			line = line.trim().replace(UTF_8_BOM, "");
			if (line.length() > 0 && !line.startsWith("#")) {
				LR_UserDomain userDomain = new LR_UserDomain(line);
				// A line without a comma yields a null domain and is logged and skipped.
				if (userDomain.getUser() != null && userDomain.getDomain() != null)
					userList.add(userDomain);
				else{
					LogFile2.println("User "+ii+" is null "+userDomain);
				}
			}
			ii++;
		}
		reader.close();
	}
	
	// returns true if the file can be read as text file
	public static boolean isTextFile(File file) {
		if (file != null && file.exists()) {

			double dbl = 0;
			
			try {

				FileInputStream in = new FileInputStream(file);
				// available() decides how many bytes to sample, capped at 1000.
				int size = in.available();
				if (size > 1000)
					size = 1000;
				byte[] data = new byte[size];
				in.read(data);
				in.close();
				// ISO-8859-1 maps each byte to one char, so the string length equals the number of
				// bytes read.
				String s = new String(data, "ISO-8859-1");

				// Removes every character in the allowed set, so the difference in length is the
				// count of allowed characters.
				String s2 = s.replaceAll("[a-zA-Z0-9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\\.\\*!\"\u00ef\u00bf\u00bd\\$\\%&/()=\\?@~'#:,;\\+><\\|\\[\\]\\{\\}\\^\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\\\\ \\n\\r\\t_\\-`\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00a9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]", "");
				
				// compute the fraction of characters that are common text characters
				dbl = (double) (s.length() - s2.length()) / s.length(); 
				
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// For an empty file s.length() is 0, the division gives NaN and the comparison is
			// false, so an empty file is not treated as text.
			return dbl > 0.95; // more than 95% common text characters
		}
		return false;
	}

	public static void login(Properties props) throws IOException {
		String user = props.getProperty("userID");
		String value2 = props.getProperty("password");
		String domain = props.getProperty("domain");
		String mdServer = props.getProperty("MainServerIP0");
		// Kept when MainServerPort0 is absent or not a number; parseInt throws in both cases and
		// the empty catch leaves 5600.
		int mdPort = 5600;
		String mdPortStr = props.getProperty("MainServerPort0");
		try {
			mdPort = Integer.parseInt(mdPortStr);
		} catch (Exception e) {
		}
		login2(user, value2, domain, mdServer, mdPort);
	}

	public static void login2(String user, String value2, String domain, String mdServer, int mdPort) throws IOException {
		
		String msgStr = " logging into MarketData with user="+user+", domain="+domain
				+", mdServer="+mdServer+", ssPort="+mdPort;
		LogFile2.println(msgStr);
		UserData loginUserData = new UserData(new CryptStore(user), new CryptStore(value2), domain, mdServer, mdPort);
		// Zero means success; any other code is turned into a message through
		// ServerConstants.getNameOfError.
		int error = loginUserData.login();  
		
		if (error == 0) {
			// Other classes reach the server through UserData.getMasterUser(), so a login must
			// succeed before any settings request.
			UserData.setMasterUser(loginUserData);
		} else {
			String errStr = "ERROR="+error+msgStr+"\n"+ServerConstants.getNameOfError(error);
			LogFile2.println(errStr);			
			throw new IOException(errStr);
		}
	}
	
	public static FileWriter createOutputFile(String outputFileName) throws IOException {
		File outputDirectory = getOutputDir();
		File outputFile = new File(outputDirectory, outputFileName);
		// An existing file with the same name is replaced.
		if (outputFile.exists())
			outputFile.delete();
		return new FileWriter(outputFile);
	}
	
	public static String getFileNameWithPrefix(String resultsFileNamePrefix) {
		// "SS" prints milliseconds with at least two digits, so names vary in length. For example,
		// prefix "r" yields "r" plus month, day, four-digit year, hours, minutes, seconds,
		// milliseconds and ".csv".
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmssSS");
		String dateString = dateFormat.format(new Date());
		return resultsFileNamePrefix + dateString + ".csv";
		
		
	}
	
	public static PrintWriter createOutputPrintWriter(String resultsFileNamePrefix) throws IOException {
		// Treats the argument as a prefix, so the file name gets a timestamp.
		return createOutputPrintWriter(resultsFileNamePrefix, true);
	}
	
	public static PrintWriter createOutputPrintWriter(String title, boolean isPrefix) throws IOException {
		String outputFileName = isPrefix ? getFileNameWithPrefix(title) : title;
		FileWriter fileWriter = createOutputFile(outputFileName);
		return new PrintWriter(fileWriter);
	}
	
	/** write out the list to the same file */
	public static String finish(List <String> report) {
		// Writes every line, including the title line.
		return finish(report, 0);
	}
	
	/** write out the list to the same file */
	public static String finish(List <String> report, int startingLine) {
		String retval = "";
		try {
			// The first element is the file name, used without a timestamp, and, when startingLine
			// is 0, the file's first line. An empty list throws IndexOutOfBoundsException, which this catch does
			// not handle.
			String reportName = report.get(0);  // first line is title 
			retval += reportName; // the name of the report
			LogFile2.println("****************** writing out report="+reportName+" *********************");
			PrintWriter pwriter = LR_Utils.createOutputPrintWriter(reportName, false);
			for(int ii=0; ii<report.size(); ii++){
				String line = report.get(ii);
				LogFile2.println("line "+ii+"="+line);
				// Lines before startingLine are still logged but not written; with startingLine 1,
				// the title line is left out of the file.
				if( ii >= startingLine ) {
					pwriter.println(line);
				}
			}
			LogFile2.println("****************** END Report ****************************************************");
			pwriter.flush();
			pwriter.close();
			// The result reads, for example, "name successfully created." or "name had errors.";
			// only IOException is caught.
			retval += " successfully created.";
		} catch (IOException ex) {
			ex.printStackTrace();
			retval += " had errors.";
		}
		return retval;
	}
	
}
