/*
 * Appends timestamped error lines to a per-day log file, switched on or off by a small config
 * file. On first use, makesureLogpathExist fixes a base folder, creates its Log subfolder and, if
 * none exists, writes a default cognos.cfg that turns logging on. The base folder comes from the
 * user's home on Windows and from the folder holding this class elsewhere. Each write checks the
 * cached LOG_STATE and rereads the config whenever that state is not WRITE. The static fields are
 * shared by all callers, and logFolder and configfilePath are set only once.
 */
package com.obvezo.cognos.common;

import com.obvezo.cognos.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.axis.AxisFault;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class CognosLogUtil {
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat(
			"HH:mm:ss");

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Null until makesureLogpathExist runs; afterwards it is the base folder plus "Log" and a
	 * trailing separator, so a file name can be appended directly.
	 */
	private static String logFolder = null;

	private static String configfilePath = "";

	private static String seprateKey = File.separator;

	/**
	 * Starts as UNKNOWN; once readConfig sets WRITE nothing here resets it, so a later edit of the
	 * config file that turns logging off is not read again.
	 */
	private static LOG_STATE logSwitcher = LOG_STATE.UNKNOWN;

	private static final String enterKey = System.getProperty("line.separator");

	private static final String separatorKey = System
			.getProperty("file.separator");

	private static final String productName = "pasw.cognos";

	/**
	 * Gives "error_" plus the current date as yyyy-MM-dd plus ".log", so each calendar day has its
	 * own file and every write that day appends to it.
	 */
	private static String getLogFileName() {
		Date date = new Date();
		String dateStr = dateFormatter.format(date);
		String fileName = "error_" + dateStr + ".log";
		return fileName;
	}

	private static String getConfigFilePath() {
		String path = getLogFilePath();
		if (!path.endsWith(seprateKey)) {
			path = path + seprateKey;
		}
		path = path + "cognos.cfg";
		return path;
	}

	/**
	 * Writes one line of the form HH:mm:ss, a tab, the message and the platform line separator;
	 * I/O failures are swallowed, so logging never throws to the caller.
	 */
	public static void writeErrorLog(String message) {
		makesureLogpathExist();
		if (logSwitcher != LOG_STATE.WRITE) {
			readConfig();
		}

		if (logSwitcher != LOG_STATE.WRITE) {
			return;
		}
		try {

			String columnString = "\t";
			Date date = new Date();
			String time = timeFormatter.format(date);
			String fileName = getLogFileName();
			String content = time + columnString;
			content = content + message;
			content = content + enterKey;

			File file = new File(logFolder + fileName);
			// Opening in append mode keeps the entries already written that day.
			try (FileWriter fw = new FileWriter(file, true)) {
				fw.write(content);
				fw.flush();
			}
		} catch (IOException e) {
		}
	}

	public static void writeErrorLog(Exception ex) {
		makesureLogpathExist();
		if (logSwitcher != LOG_STATE.WRITE) {
			readConfig();
		}

		if (logSwitcher != LOG_STATE.WRITE) {
			return;
		}
		String message = null;
		// For a SOAP fault, the whole fault-detail XML is logged instead of the short message; a
		// null message is written as the text "null" through string concatenation.
		if ((ex instanceof AxisFault)) {
			CognosAxisFault cognosAxisFault = new CognosAxisFault(
					(AxisFault) ex);
			message = cognosAxisFault.getFullXMLString();
		} else {
			message = ex.getMessage();
		}
		writeErrorLog(message);
	}

	/**
	 * Reads at most the first 1000 characters. The content must split on commas into exactly two
	 * parts, and only the second part counts: true, t, y or 1 in any case. Unused buffer slots
	 * stay as zero chars, which trim() removes, so the default "writelog,y" yields "y". Any other
	 * content, a missing file or a read error gives NOT_WRITE.
	 */
	private static void readConfig() {
		File file = new File(configfilePath);
		if (!file.exists()) {
			logSwitcher = LOG_STATE.NOT_WRITE;
			return;
		}

		String value = null;
		char[] strBuffer = new char[1000];
		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file))) {

			int length = isr.read(strBuffer);

			if (length > 0) {
				String msg = new String(strBuffer);
				String[] configStr = msg.split(",");
				if (configStr.length == 2) {
					value = configStr[1].toLowerCase().trim();

					if (value.equalsIgnoreCase("true")
							|| value.equalsIgnoreCase("t")
							|| value.equalsIgnoreCase("y")
							|| value.equalsIgnoreCase("1")) {
						logSwitcher = LOG_STATE.WRITE;
						return;
					}
				}
			}

		} catch (IOException e) {
		}
		logSwitcher = LOG_STATE.NOT_WRITE;
	}

	private static void makesureLogpathExist() {
		if (logFolder == null) {
			logFolder = getLogFilePath();
			if (!logFolder.endsWith(seprateKey)) {
				logFolder = logFolder + seprateKey;
			}
			// The config file sits in the base folder, while logFolder moves one level down into
			// Log.
			configfilePath = logFolder + "cognos.cfg";
			logFolder = logFolder + "Log" + seprateKey;
			File fileLogFolder = new File(logFolder);
			boolean isExisted = fileLogFolder.exists();
			if (false == isExisted) {
				fileLogFolder.mkdirs();
			}

			File fileConfig = new File(configfilePath);
			isExisted = fileConfig.exists();
			if (false == isExisted) {
				createConfigFile();
			}
		}
	}

	private static void createConfigFile() {
		try {
			File file = new File(configfilePath);
			try (FileWriter fw = new FileWriter(file, true)) {
				fw.write("writelog,y");
				fw.flush();
			}
		} catch (Exception e) {
			System.out.println("Error: create cognos config file fail...");
		}
	}

	/**
	 * Finds the folder at the classpath root of this class. In a jar the resource path looks like
	 * file:/opt/app/lib/x.jar!/com/obvezo/cognos/common/CognosLogUtil.class. Cutting "file:" and
	 * everything from just before the class path leaves /opt/app/lib/x.jar!, and the trailing "!"
	 * triggers a cut at the last slash, giving /opt/app/lib. For a classes folder the same steps
	 * give that folder. The result is URL-decoded, so %20 becomes a space; on any failure null is
	 * returned.
	 */
	private static String getComponentRootPath() {
		String rootpath = null;

		Class cls = CognosLogUtil.class;

		ClassLoader loader = cls.getClassLoader();

		String clsName = cls.getName() + ".class";

		Package pack = cls.getPackage();
		String path = "";

		if (pack != null) {
			String packageName = pack.getName();

			clsName = clsName.substring(packageName.length() + 1);

			if (packageName.indexOf(".") > 0)
				packageName = packageName.replace(".", "/");
			path = packageName + "/";
		}
		URL url = loader.getResource(path + clsName);

		String realPath = url.getPath();
		try {
			int pos = realPath.indexOf("file:");
			if (pos > -1) {
				realPath = realPath.substring(pos + "file:".length());
			}

			pos = realPath.indexOf(path + clsName);
			realPath = realPath.substring(0, pos - 1);
			if (realPath.endsWith("!")) {
				realPath = realPath.substring(0, realPath.lastIndexOf("/"));
			}

			rootpath = URLDecoder.decode(realPath, "utf-8");
		} catch (Exception e) {
			rootpath = null;
			System.out.println(e.toString());
		}

		return rootpath;
	}

	/**
	 * Appends msg exactly as given, adding no line separator, and ignores every exception.
	 */
	public static void writeFile(String filename, String msg) {
		try {
			File file = new File(filename);
			try (FileWriter fw = new FileWriter(file, true)) {
				fw.write(msg);
				fw.flush();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Windows is detected by a backslash file separator; there the folder user.home plus
	 * pasw.cognos is created if it is missing.
	 */
	public static String getLogFilePath() {
		boolean isWin = false;
		if ("\\".equals(File.separator)) {
			isWin = true;
		} else {
			isWin = false;
		}
		String path = "";
		if (isWin) {
			String user = System.getProperties().getProperty("user.home");

			path = user + separatorKey + productName;
			File dir = new File(path);
			boolean isExisted = dir.exists();
			if (false == isExisted) {
				dir.mkdirs();
			}
		} else {
			path = getComponentRootPath();
		}

		return path;
	}

	/**
	 * Returns the current day's log file when logging is on, and the config file path otherwise.
	 * On Windows each backslash is doubled, so C:\a becomes C:\\a.
	 */
	public static String getErrorInforLogfile() {

		String path = null;

		if (logSwitcher == LOG_STATE.WRITE) {
			if ((logFolder == null) || (logFolder.length() <= 0)) {
				makesureLogpathExist();

				path = logFolder + getLogFileName();
			} else {
				path = logFolder + getLogFileName();
			}

		} else {
			path = getConfigFilePath();
		}

		if ("\\".equals(File.separator)) {
			StringBuffer strBuffer = new StringBuffer("");
			for (int i = 0; i < path.length(); i++) {
				char ch = path.charAt(i);
				if (ch == '\\') {
					strBuffer.append("\\\\");
				} else {
					strBuffer.append(ch);
				}
			}
			path = strBuffer.toString();
		}
		return path;
	}

	private static enum LOG_STATE {
		WRITE, NOT_WRITE, UNKNOWN;
	}
}
