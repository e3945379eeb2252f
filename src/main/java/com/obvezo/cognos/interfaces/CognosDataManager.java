/*
 * Keeps one shared registry of server connections keyed by connection ID, and routes every request
 * to the connection registered under the caller's ID. connect builds and registers a connection,
 * and all later calls look it up, check that it is logged on and delegate to a helper or to the
 * connection itself. Failures come back as an empty string, null, false or CL_CONN_INVALID, with
 * the detailed code and message stored on the connection and read through getErrorcode and
 * getErrorMessage. Most calls point the thread's context class loader at this class's loader for
 * the duration and restore it in a finally block. All public methods except cancelExecution
 * synchronize on the single instance, so those calls run one at a time.
 */
package com.obvezo.cognos.interfaces;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.helper.ActionScriptPlayer;
import com.obvezo.cognos.helper.CMQuery;
import com.obvezo.cognos.helper.CognosConnection;
import com.obvezo.cognos.helper.CognosObject;
import com.obvezo.cognos.helper.MetaData;
import com.obvezo.cognos.helper.PackageHelper;
import com.obvezo.cognos.helper.ReportHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Front-end for connections to the Cognos Business Intelligence server: handles logon and logout of connections,
 * queries content, metadata and data, publishes packages, and returns the results to the caller.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class CognosDataManager {

    /**
     * Maps connection ID to connection; entries are added by connect and removed only by
     * disconnect, so an ID stays valid, even after a failed logon, until it is disconnected.
     */
    private Map<String, CognosConnection> connections = Collections.synchronizedMap(new HashMap<String, CognosConnection>());

    /**
     * Lazily created single instance, guarded by the static synchronized accessor.
     */
    private static CognosDataManager manager;

    /**
     * Private so that instances come only from getCognosDataManager.
     */
    private CognosDataManager() {
    }

    /**
     * Static synchronized, so two threads calling at once cannot each create an instance.
     */
    public synchronized static CognosDataManager getCognosDataManager() {
        if (manager == null) {
            manager = new CognosDataManager();
        }
        return manager;
    }

    /**
     * Always returns the new connection's ID, even when validation or logon fails, so the caller
     * must check getErrorcode with that ID to learn whether the connection is usable.
     */
    public synchronized String connect(String gateway, boolean anonymous, String namespace, String username, String password) {
        CognosConnection cc = new CognosConnection(gateway, anonymous, namespace, username, password);
        String connectionID = cc.getConnectionID();
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        // Swaps in this class's loader before any server work and restores the caller's loader in
        // the finally block below.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // Registered before validation, so the error code set below can still be read by ID after
        // an early return.
        connections.put(connectionID, cc);
        cc.setErrorInfo(ErrorCode.SUCCESSFUL);

        try {
            // Checks run in a fixed order (gateway, then namespace, then user name) and the first
            // failure decides the stored error; the server is not contacted in these cases.
            if ((gateway == null) || (gateway.length() == 0)) {
                cc.setErrorInfo(ErrorCode.CL_SERVER_URL_ERROR);
                return connectionID;
            }
            // Anonymous connections skip namespace and credential checks; the password is never
            // checked here, so an empty one reaches the server.
            if (!anonymous) {
                if ((namespace == null) || (namespace.length() == 0)) {
                    cc.setErrorInfo(ErrorCode.CL_INVALID_NAMESPACE);
                    return connectionID;
                }
                if ((username == null) || (username.length() == 0)) {
                    cc.setErrorInfo(ErrorCode.CL_INVALID_CREDENTIAL);
                    return connectionID;
                }
            }
            int code = cc.connectCognosServer();
            if (code != ErrorCode.SUCCESSFUL) {
                // Stores the returned code only if the connection has not already recorded its own
                // error, so a more specific error set inside the connection is not overwritten.
                if (cc.getErrorCode() == ErrorCode.SUCCESSFUL) {
                    cc.setErrorInfo(code);
                }
            }

            // Logon is attempted only when the server connection step left the error code at
            // SUCCESSFUL.
            if (cc.getErrorCode() == ErrorCode.SUCCESSFUL) {
                code = cc.logon();
                if (code != ErrorCode.SUCCESSFUL) {
                    if (cc.getErrorCode() == ErrorCode.SUCCESSFUL) {
                        cc.setErrorInfo(code);
                    }
                }
            }
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
        return connectionID;
    }

    /**
     * Returns CL_CONN_INVALID for an unknown ID; otherwise it returns SUCCESSFUL at once, before
     * logout has finished.
     */
    public synchronized int disconnect(String connectionID) {
        // Removing first makes the ID invalid for every later call, even while logout is still
        // running.
        final CognosConnection cc = connections.remove(connectionID);
        if (cc == null) {
            return ErrorCode.CL_CONN_INVALID;
        }

        // Releases the connection's generator on the calling thread before logout is handed off.
        cc.releaseGenerator();
        // log off from the server in the background
        Thread dc = new Thread() {
            // Runs on its own thread with this class's loader set, so server logout does not block
            // the caller or hold the manager's lock.
            public void run() {
                ClassLoader oldLoader = getContextClassLoader();
                setContextClassLoader(CognosDataManager.this.getClass().getClassLoader());
                try {
                    // Only a connection that reports being logged on is disconnected from the
                    // server.
                    if ((cc != null) && cc.isLogon()) {
                        cc.disconnectCognosServer();
                    }
                } finally {
                    setContextClassLoader(oldLoader);
                }
            }
        };
        dc.start();
        return ErrorCode.SUCCESSFUL;
    }

    /**
     * Not synchronized, so it can run while another thread is inside a synchronized method of this
     * manager; it releases the generator and the data model thread of that connection.
     */
    public int cancelExecution(String connectionID) {
        CognosConnection cc = connections.get(connectionID);
        if (cc == null) {
            return ErrorCode.CL_CONN_INVALID;
        }
        cc.releaseGenerator();
        cc.releaseGetDataModelThread();
        return ErrorCode.SUCCESSFUL;
    }

    /**
     * Unknown IDs give CL_CONN_INVALID rather than an exception.
     */
    public synchronized int getErrorcode(String connectionID) {
        CognosConnection cc = connections.get(connectionID);
        if (cc != null) {
            return cc.getErrorCode();
        }
        return ErrorCode.CL_CONN_INVALID;
    }

    /**
     * Unlike getErrorcode, an unknown ID gives null here.
     */
    public synchronized String getErrorMessage(String connectionID) {
        CognosConnection cc = connections.get(connectionID);
        if (cc != null) {
            return cc.getErrorMessage();
        }
        return null;
    }

    /**
     * Lists content objects under the path, filtered by the given type codes and optionally
     * sorted, as the string CMQuery builds.
     */
    public synchronized String getObjects(String connectionID, String path, final int[] type, boolean sorted) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            // Each call clears the previous error first, so getErrorcode afterwards reflects this
            // call only.
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            // A registered connection whose logon failed is rejected here with CL_CONN_INVALID and
            // an empty result.
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            // A fresh query helper is built on each call around the shared connection.
            CMQuery query = new CMQuery(cc);
            return query.getObjects(path, type, sorted);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns the package metadata string produced by MetaData for the given package path.
     */
    public synchronized String getPackageMetadata(String connectionID, String packagePath) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            MetaData metadata = new MetaData();
            return metadata.getMetaData(cc, packagePath);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Builds the data model on the connection, then returns it, so the result depends on the
     * connection's state after generateDataModel.
     */
    public synchronized String getPackageDataModel(String connectionID, String packagePath, String[] modelItems) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            // The model items narrow which items are included; the report variant below passes
            // null here.
            cc.generateDataModel(CognosObject.CognosObjectType.OBJ_TYPE_PACKAGE, packagePath, modelItems);
            return cc.getDataModel();
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * The prompt names and values are not passed on; only the joined package and report path reach
     * generateDataModel.
     */
    public synchronized String getReportDataModel(String connectionID, String packagePath, String reportPath, String[] promptnames, String[] promptvalue) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }
            // Joins package and report path with a slash and normalizes it, e.g. a package path
            // and a report name become one path string through CognosUtil.getRegularPath.
            String path = packagePath + "/" + reportPath;
            path = CognosUtil.getRegularPath(path);
            cc.generateDataModel(CognosObject.CognosObjectType.OBJ_TYPE_REPORT, path, null);
            return cc.getDataModel();
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns the parameters PackageHelper finds for the given items and prompts.
     */
    public synchronized String getPackageParameters(String connectionID, String packagePath, String[] itemNames, String[] itemPrompts) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            PackageHelper packageHelper = new PackageHelper(cc);
            String result = packageHelper.getParameters(packagePath, itemNames, itemPrompts);
            // A non-empty result resets the error to SUCCESSFUL even if the helper recorded an
            // error; an empty or null result keeps whatever error the helper left.
            if ((result != null) && (result.length() > 0)) {
                cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            }
            return result;
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns the parameters of the report found at the joined package and report path.
     */
    public synchronized String getReportParameters(String connectionID, String packagePath, String reportPath) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            String path = packagePath + "/" + reportPath;
            path = CognosUtil.getRegularPath(path);
            ReportHelper helper = new ReportHelper(cc);
            String value = helper.getReportParameters(path);
            // Same rule as getPackageParameters: any non-empty value counts as success and clears
            // a recorded error.
            if ((value != null) && (value.length() > 0)) {
                cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            }
            return value;
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns an error code rather than data; rows are fetched afterwards through readData on the
     * same connection ID.
     */
    public synchronized int packageGenerateData(String connectionID, String packagePath, String[] itemNames, String[] itemPrompts, String[] parameterNames, String[] parameterValues, boolean autoSummary) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return ErrorCode.CL_CONN_INVALID;
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return ErrorCode.CL_CONN_INVALID;
            }

            // Delegates with all arguments unchanged to the connection's package overload of
            // generateData.
            return cc.generateData(packagePath, itemNames, itemPrompts, parameterNames, parameterValues, autoSummary);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Uses the report overload of generateData with the joined, normalized report path and the
     * given field types.
     */
    public synchronized int reportGenerateData(String connectionID, String packagePath, String reportPath, String[] parameterNames, String[] parameterValues, String[] fieldTypes) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return ErrorCode.CL_CONN_INVALID;
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return ErrorCode.CL_CONN_INVALID;
            }

            String path = packagePath + "/" + reportPath;
            path = CognosUtil.getRegularPath(path);

            return cc.generateData(path, parameterNames, parameterValues, fieldTypes);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns null both for an unknown ID and for a connection that is not logged on; only the
     * second case records an error, on the connection.
     */
    public synchronized String[] readData(String connectionID) {
        CognosConnection cc = connections.get(connectionID);
        if (cc == null) {
            return null;
        }

        // Unlike most methods, no class loader swap is done here or in endReadData.
        cc.setErrorInfo(ErrorCode.SUCCESSFUL);
        if (!cc.isLogon()) {
            cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
            return null;
        }

        return cc.readData();
    }

    /**
     * An unknown ID is ignored silently with no error recorded anywhere.
     */
    public synchronized void endReadData(String connectionID) {
        CognosConnection cc = connections.get(connectionID);
        if (cc == null) {
            return;
        }

        cc.setErrorInfo(ErrorCode.SUCCESSFUL);
        if (!cc.isLogon()) {
            cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
            return;
        }

        // Releases the connection's generator after the logon check, so a connection that is not
        // logged on keeps it.
        cc.releaseGenerator();
    }

    /**
     * Returns the data source listing supplied by the connection.
     */
    public synchronized String getDataSources(String connectionID) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            return cc.getDataSource();
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Builds an action script for the namespace and model path and returns its text without
     * publishing anything.
     */
    public synchronized String exportModel(String connectionID, String language, String modelNamespace, String namespace, String modelpath) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            // The script is built with the given language as passed; only publishPackage
            // substitutes a default language.
            ActionScriptPlayer asp = new ActionScriptPlayer(cc, language, modelNamespace);
            asp.createActionScript(namespace, modelpath);
            return asp.getActionScript();
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Builds an action script, publishes it, retries publishing once on failure, and returns the
     * script text; errors are read afterwards through getErrorcode.
     */
    public synchronized String publishPackage(String connectionID, String language, String modelNamespace, String namespace, String modelpath, String saveInfolder, String
            packageName) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            // Rejected only when the name holds both a single and a double quote; a name with just
            // one kind passes.
            if (packageName.contains("'") && packageName.contains("\"")) {
                cc.setErrorInfo(ErrorCode.OBJ_INVALID_PCK_NAME);
                return "";
            }
            // the part before the first '.' of the model path is the data source
            String dataSourceName = "";
            // Splits at the first dot only, e.g. "ds.folder.model" gives data source "ds" and
            // model path "folder.model"; with no dot the data source stays empty and the path is
            // unchanged.
            int pos = modelpath.indexOf('.');
            if (pos != -1) {
                dataSourceName = modelpath.substring(0, pos);
                modelpath = modelpath.substring(pos + 1);
            }

            // A null or empty language falls back to Locale.US.getLanguage(), which is "en".
            if ((language == null) || language.equals("")) {
                language = Locale.US.getLanguage();
            }
            ActionScriptPlayer asp = new ActionScriptPlayer(cc, language, modelNamespace);
            asp.createActionScript(dataSourceName, modelpath, saveInfolder, packageName);
            // Publishing is skipped when building the script recorded an error.
            if (cc.getErrorCode() != ErrorCode.SUCCESSFUL) {
                return "";
            }
            asp.publishPackage();
            // retry once; if the retry fails as well, report the first error
            if (cc.getErrorCode() != ErrorCode.SUCCESSFUL) {
                // The first failure's code and message are saved before the error is cleared for
                // the retry.
                int errorno = cc.getErrorCode();
                String message = cc.getErrorMessage();
                // Clearing the error is needed so the check after the retry sees only the retry's
                // outcome.
                cc.setErrorInfo(ErrorCode.SUCCESSFUL, null);
                asp.publishPackage();
                // Reentrant call, since this thread already holds the manager's lock; the
                // connection is the same one held in cc.
                int retry_ec = getErrorcode(connectionID);
                if (retry_ec != ErrorCode.SUCCESSFUL) {
                    // When the retry succeeds the error stays SUCCESSFUL; the first error is
                    // restored only if the retry also fails.
                    cc.setErrorInfo(errorno, message);
                }
            }
            // The script text is returned whether or not publishing succeeded.
            return asp.getActionScript();
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Here the report path is used as given, without joining it to a folder or normalizing it.
     */
    public synchronized String getReportspecification(String connectionID, String reportPath) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            ReportHelper helper = new ReportHelper(cc);
            return helper.getReportSpecification(reportPath);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Lists reports and report views under the component through CMQuery, with the option and sort
     * flags passed through.
     */
    public synchronized String getReports(String connectionID, String component, boolean hasOptions, boolean sort) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return "";
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return "";
            }

            // Limits the query to the two report object type codes.
            int[] type = {CognosObject.CognosObjectType.OBJ_TYPE_REPORT, CognosObject.CognosObjectType.OBJ_TYPE_REPORTVIEW};
            CMQuery query = new CMQuery(cc);
            return query.getReports(component, type, hasOptions, sort);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }

    /**
     * Returns false for every failure, so false alone does not tell a non-list report apart from
     * an error; check getErrorcode.
     */
    public synchronized boolean isListReport(String connectionID, String folderpath, String reportpath) {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try {
            CognosConnection cc = connections.get(connectionID);
            if (cc == null) {
                return false;
            }
            cc.setErrorInfo(ErrorCode.SUCCESSFUL);
            if (!cc.isLogon()) {
                cc.setErrorInfo(ErrorCode.CL_CONN_INVALID);
                return false;
            }

            // Joins and normalizes the folder and report path the same way as the report data
            // methods.
            String path = folderpath + "/" + reportpath;
            path = CognosUtil.getRegularPath(path);
            ReportHelper rh = new ReportHelper(cc);
            String spec = rh.getReportSpecification(path);
            // Without a specification there is nothing to inspect, so the answer is false.
            if (spec == null) {
                return false;
            }
            return rh.isListReport(spec);
        } finally {
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }
}
