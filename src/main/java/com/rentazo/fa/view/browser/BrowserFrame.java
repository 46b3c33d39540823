/*
 * Opens a web address in the system browser, starting from a string that may be only partly a URL.
 * launchURL first turns the input into a full URL with getFullUrlFromPartial. It then tries the
 * desktop browse action. On Unix it falls back to running the first of xdg-open, gnome-open or
 * kde-open found on PATH, and on other systems it runs the open command. Both command-line paths
 * go through execURL, which filters the argument array with getValidatedURL before starting the
 * process. The class holds no state, and all its methods are static.
 */
package com.rentazo.fa.view.browser;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.util.StringOut;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.UrlValidator;

public class BrowserFrame {

    public static final String LAYOUT_ID = "BROWSER_FRAME";

    public static String getFullUrlFromPartial(String urlStr) {
        String retval = (urlStr == null) ? "" : urlStr.trim();
        if (!retval.isEmpty()) {
            if (!retval.contains(".")) {
                retval = retval + ".com";
            }
            String http = "http://";
            String https = "https://";
            String www = "www.";
            if (!retval.startsWith(http) && !retval.startsWith(https)) {
                if (!retval.startsWith(www)) {
                    retval = www + retval;
                }
                retval = http + retval;
            }
        }
        System.out.println("in="+urlStr+", out="+retval);
        return retval;
    }

	public static void launchURL(String urlStr) {

		try {
		    String urlStr2 = getFullUrlFromPartial(urlStr);
		    // Null or blank input normalises to an empty string, so there is nothing to open.
		    if (urlStr2.isEmpty()) {
                return;
            }

			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				StringOut.println("launchURL via Desktop: " + urlStr);
				// new URI throws on malformed text such as embedded spaces. That exception, and
				// any browse failure, ends in the catch below, which only prints the stack trace.
				Desktop.getDesktop().browse(new URI(urlStr2));
			}
			else if ( OSUtil.isUnix() ) {
                // If none of the three tools is executable on PATH, the Optional is empty and
                // nothing is launched.
                findLinuxExecutable().ifPresent( f -> {
                    StringOut.format("launchURL via Linux Runtime(%s): %s%n", f.getPath(), urlStr);
                    String[] exeCommand1 = {f.getPath(), urlStr2 };
                    execURL(exeCommand1);
                });
			}
			else {
				StringOut.println("launchURL via Runtime: " + urlStr);
				String[] exeCommand= {"open", urlStr2};
				execURL(exeCommand);
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns an array the same length as the input. Only a two-element array is filled: slot 0
	 * keeps the executable, and slot 1 gets an element that passes the http/https validator. If no
	 * element validates, slot 1 stays null; any other input length yields an array of nulls.
	 */
	private static String[] getValidatedURL(String[] commands) {

		String[] sanitizedCommands = new String[commands.length];
		String[] schemes = { "http", "https" };
		UrlValidator urlValidator = new UrlValidator(schemes);

		if (commands.length == 2) {
			// keep the executable, only pass the URL on when it validates
			sanitizedCommands[0] = commands[0];
			for (int i = 0; i < commands.length; i++) {
				String tempCommand = commands[i];
				if (urlValidator.isValid(tempCommand)) {
					sanitizedCommands[1] = tempCommand;
				}
			}
		}

		return sanitizedCommands;
	}

	private static void execURL(String[] commands) {
			String[] saniCommands = getValidatedURL(commands);
			try {
                Runtime.getRuntime().exec(saniCommands);
            } catch (IOException e) {
			    e.printStackTrace();
            }
	}


    private static Optional<File> findLinuxExecutable() {

        List<String> cmdNames = ImmutableList.of( "xdg-open", "gnome-open", "kde-open" );

        Optional<File> vm = findSystemExecutable(cmdNames);
        if ( !vm.isPresent() ) {
            vm = findSystemExecutable( cmdNames );
        }
        return vm;
    }

    /**
     * Splits PATH on the platform separator and walks the directories in order. In each directory
     * it tries the names in list order and returns the first executable match. So a directory
     * earlier on PATH wins, even if it only holds a lower-ranked name.
     */
    private static Optional<File> findSystemExecutable( List<String> vmNames ) {
        String systemPath = System.getenv("PATH");
        return Pattern.compile(Pattern.quote(File.pathSeparator))
                .splitAsStream(systemPath)
                .map(Paths::get)
                .map( p -> {
                    for (String vmName : vmNames) {
                        Path exePath = p.resolve(vmName);
                        if (Files.isExecutable(exePath)) {
                            return exePath.toFile();
                        }
                    }
                    return null;
                })
                .filter( Objects::nonNull )
                .findFirst();
    }

}
