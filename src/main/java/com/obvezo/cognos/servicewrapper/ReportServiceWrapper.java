/*
 * Wraps a SOAP report service port so callers can run a stored report or a raw report
 * specification, read its prompt parameters, request metadata, cancel a run and save a report. A
 * run is submitted with HTML output and prompting off. renderResponse then waits on the
 * asynchronous reply until it is complete, renders it in the requested format, and returns the
 * first attachment or the first output page. Every remote call goes through getReportService,
 * which refreshes the biBusHeader on the stub first. cancelableResponse is shared between the
 * thread running a report and the thread started by cancelRequest, and errorCode records why a run
 * returned null.
 */
package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.AnyTypeProp;
import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportMetadata;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.cognos.developer.schemas.bibus._3.AsynchOptionInt;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.DataEnum;
import com.cognos.developer.schemas.bibus._3.EncodingEnum;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.OutputEncapsulationEnum;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportServiceMetadataSpecification;
import com.cognos.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.RunOptionBoolean;
import com.cognos.developer.schemas.bibus._3.RunOptionData;
import com.cognos.developer.schemas.bibus._3.RunOptionEncoding;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionLanguageArray;
import com.cognos.developer.schemas.bibus._3.RunOptionOutputEncapsulation;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.Specification;
import com.cognos.developer.schemas.bibus._3.TokenProp;
import com.cognos.developer.schemas.bibus._3.UpdateActionEnum;
import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.Constant;
import com.obvezo.cognos.common.ErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.axis.attachments.AttachmentPart;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00a9 Copyright Examplesoft 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft.\r\n\r\n")
public class ReportServiceWrapper extends ServiceWrapper {

    /**
     * Axis stub created once per wrapper; getReportService replaces its biBusHeader before every
     * call made through it.
     */
    private ReportService_PortType repService;
    /**
     * Supplies a fallback biBusHeader, taken from its own stub's last response, when the report
     * stub's last response yields none.
     */
    private ContentManagerServiceWrapper cmServiceWrapper;
    /**
     * Latest reply of the current run, written by renderResponse and read by cancelRequest's
     * thread, which is why it is volatile. Each run sets it to null first, so a pending cancel
     * waits for that run's first reply.
     */
    private volatile AsynchReply cancelableResponse;
    /**
     * Reset to SUCCESSFUL at the start of runs and metadata requests; only renderResponse changes
     * it, to RR_PARAM_INPUT_NOT_ENOUGH, when a run stops at a prompt.
     */
    private int errorCode = ErrorCode.SUCCESSFUL;

    /**
     * Throws MalformedURLException when gatewayURI cannot be parsed as a URL; the stub is bound to
     * that URL for the wrapper's lifetime.
     */
    public static ReportServiceWrapper createServiceWrapper(String gatewayURI, ContentManagerServiceWrapper cm) throws ServiceException, MalformedURLException {
        return new ReportServiceWrapper(gatewayURI, cm);
    }

    private ReportServiceWrapper(String gatewayURI, ContentManagerServiceWrapper cm) throws MalformedURLException, ServiceException {
        super();
        ReportService_ServiceLocator service = new ReportService_ServiceLocator();
        this.repService = service.getreportService(new URL(gatewayURI));
        this.cmServiceWrapper = cm;
    }

    /**
     * Runs the stored report at idObj's search path, passing paramTexts[i] as the value of
     * paramName[i]. format is a Constant.REP_* code that is applied only when rendering. The
     * result comes from renderResponse: an AttachmentPart, a File, an output page string, or null.
     * Null after a prompt is explained by getErrorCode. Only RemoteException is caught here, so a
     * CognosException from renderResponse reaches the caller with its own code.
     */
    public Object runReport(BaseClassWrapper idObj, int format, String[] paramName, String[] paramTexts) throws CognosException {
        this.InitErrorCode();
        this.cancelableResponse = null;
        try {
            // An empty array rather than null is sent when no names are given.
            ParameterValue[] parameterValues = new ParameterValue[0];
            if (paramName != null && paramName.length > 0) {
                parameterValues = setReportParametersValue(paramName, paramTexts);
            }
            SearchPathSingleObject bse = new SearchPathSingleObject();
            bse.set_value(idObj.getSearchPath());

            // the run itself always uses HTML; the requested format is applied when rendering
            Option[] gOptions = new Option[3];
            gOptions[0] = getFormat(Constant.REP_HTML);
            gOptions[1] = getContinueConversation();
            gOptions[2] = getPrompting();

            // The reply is handed to renderResponse, which publishes it to cancelableResponse
            // before its first wait so cancelRequest can target it.
            AsynchReply ar = getReportService().run(bse, parameterValues, gOptions);
            Option[] renderOptions = getDefaultRenderOptions(format);
            return renderResponse(ar, renderOptions);
        } catch (RemoteException ex) {
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.RR_RENDER_REPORT_FAIL);
        }
    }

    /**
     * Same flow as runReport, but the report is given as a specification string. Every Exception
     * is caught, so a CognosException thrown by renderResponse is logged again and replaced with
     * RR_RENDER_REPORT_FAIL.
     */
    public Object runReportSpecification(String specification, String[] paramName, String[] paramTexts, int format) throws CognosException {
        this.InitErrorCode();
        this.cancelableResponse = null;
        Object renderedOutput = null;
        try {

            ParameterValue[] parameterValues = new ParameterValue[0];
            if (paramName != null && paramName.length > 0) {
                parameterValues = setReportParametersValue(paramName, paramTexts);
            }

            // the run itself always uses HTML; the requested format is applied when rendering
            Option[] gOptions = new Option[3];
            gOptions[0] = getFormat(Constant.REP_HTML);
            gOptions[1] = getContinueConversation();
            gOptions[2] = getPrompting();
            Specification spec = new Specification(specification);
            ReportServiceReportSpecification repSpec = new ReportServiceReportSpecification();
            repSpec.setValue(spec);

            // The specification is wrapped twice, first as a Specification and then as a report
            // specification, because runSpecification takes the wrapper type.
            AsynchReply ar = getReportService().runSpecification(repSpec, parameterValues, gOptions);
            Option[] renderOptions = getDefaultRenderOptions(format);
            return renderResponse(ar, renderOptions);
        } catch (Exception ex) {
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.RR_RENDER_REPORT_FAIL);
        }
    }

    /**
     * Sends a metadata specification and returns the string form of the metadata in the first
     * AsynchDetailReportMetadata detail, or null if the reply has none. Both wait thresholds are 0
     * and no wait loop follows, so only details already present in the first reply count. It never
     * sets cancelableResponse, so cancelRequest cannot reach this request.
     */
    public String renderMetaDataRequest(String specification) throws CognosException {
        this.InitErrorCode();
        Option[] gOptions = new Option[2];
        AsynchOptionInt pwt = new AsynchOptionInt();
        AsynchOptionInt swt = new AsynchOptionInt();
        pwt.setName(com.cognos.developer.schemas.bibus._3.AsynchOptionEnum.primaryWaitThreshold);
        pwt.setValue(0);
        swt.setName(com.cognos.developer.schemas.bibus._3.AsynchOptionEnum.secondaryWaitThreshold);
        swt.setValue(0);
        gOptions[0] = pwt;
        gOptions[1] = swt;

        AsynchReply ar;

        boolean isMetaData = false;
        String metaData = null;
        try {
            ReportServiceMetadataSpecification ms = new ReportServiceMetadataSpecification();
            ms.setValue(new Specification(specification));

            ar = getReportService().runSpecification(ms, new ParameterValue[0], gOptions);
            // The isMetaData flag stops the scan at the first metadata detail.
            for (int i = 0; i < ar.getDetails().length && !isMetaData; i++) {
                if (ar.getDetails()[i] instanceof AsynchDetailReportMetadata) {
                    isMetaData = true;
                    AsynchDetailReportMetadata xmlMetaData = (AsynchDetailReportMetadata) ar.getDetails()[i];
                    metaData = xmlMetaData.getMetadata().toString();
                }
            }
            return metaData;
        } catch (Exception ex) {
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.MD_GET_REP_METADATA_FAIL, CognosLogUtil.getErrorInforLogfile());
        }
    }

    /**
     * Asks for the prompt parameters of the stored report at id's search path and wraps each
     * BaseParameter found. The result is an empty list when no AsynchDetailParameters detail comes
     * back. Any failure becomes RR_GET_PARAM_FAIL. errorCode is left untouched.
     */
    public List<BaseParameterWrapper> getReportParameters(BaseClassWrapper id) throws CognosException {
        List<BaseParameterWrapper> returnList = new ArrayList<BaseParameterWrapper>();
        String searchPath = id.getSearchPath();
        SearchPathSingleObject bse = new SearchPathSingleObject();
        bse.set_value(searchPath);
        try {
            AsynchReply ar = getReportService().getParameters(bse, new ParameterValue[0], new Option[0]);
            if (!ar.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.conversationComplete)) {
                // Wait is reissued on the primary request with no delay and no limit until the
                // conversation is complete.
                while (!ar.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.conversationComplete)) {
                    ar = getReportService().wait(ar.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
                }
            }
            BaseParameter[] prompts = new BaseParameter[0];

            for (int i = 0; i < ar.getDetails().length; i++) {
                if (ar.getDetails()[i] instanceof AsynchDetailParameters) {
                    // If more than one parameters detail is present, the last one wins.
                    prompts = ((AsynchDetailParameters) ar.getDetails()[i]).getParameters();
                }
            }
            for (BaseParameter bp : prompts) {
                returnList.add(new BaseParameterWrapper(bp));
            }
        } catch (Exception ex) {
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.RR_GET_PARAM_FAIL, CognosLogUtil.getErrorInforLogfile());
        }
        return returnList;
    }

    /**
     * Same as the search-path overload, but the prompts are read from a report specification
     * string. The list is presized to the number of prompts found.
     */
    public List<BaseParameterWrapper> getReportParameters(String specification) throws CognosException {
        AsynchReply ar = null;
        try {
            Specification spec = new Specification(specification);
            ReportServiceReportSpecification repSpec = new ReportServiceReportSpecification();
            repSpec.setValue(spec);
            ar = getReportService().getParametersSpecification(repSpec, new ParameterValue[0], new Option[0]);
            if (!ar.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.conversationComplete)) {
                while (!ar.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.conversationComplete)) {
                    ar = getReportService().wait(ar.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
                }
            }
            BaseParameter[] prompts = new BaseParameter[0];
            for (int i = 0; i < ar.getDetails().length; i++) {
                if (ar.getDetails()[i] instanceof AsynchDetailParameters) {
                    prompts = ((AsynchDetailParameters) ar.getDetails()[i]).getParameters();
                }
            }
            List<BaseParameterWrapper> returnList = new ArrayList<BaseParameterWrapper>(prompts.length);
            for (BaseParameter bp : prompts) {
                returnList.add(new BaseParameterWrapper(bp));
            }
            return returnList;
        } catch (Exception ex) {
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.RR_GET_PARAM_FAIL, CognosLogUtil.getErrorInforLogfile());
        }
    }

    /**
     * Returns at once and cancels from a new thread. That thread polls cancelableResponse every
     * 100 ms until a run publishes a reply, then cancels that reply's primary request. Called with
     * no run in progress, the thread keeps polling and cancels the next run's first published
     * reply. Interruption ends the polling, and remote errors are dropped silently.
     */
    public void cancelRequest() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (cancelableResponse == null) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException interruptedException) {
                }
                try {
                    // Rechecked because an interrupt can leave the loop while the field is still
                    // null.
                    if (cancelableResponse != null) {
                        getReportService().cancel(cancelableResponse.getPrimaryRequest());
                    }
                } catch (RemoteException remoteException) {
                }
            }
        }).start();
    }

    /**
     * Run option continueConversation=true, sent with the run so that renderResponse can later
     * issue render, wait and getOutput against the same primary request.
     */
    private RunOptionBoolean getContinueConversation() {
        RunOptionBoolean cc = new RunOptionBoolean();
        cc.setName(RunOptionEnum.continueConversation);
        cc.setValue(true);
        return cc;
    }

    /**
     * Run option prompt=false; renderResponse detects a run that still needs values through a
     * "prompting" report status instead.
     */
    private RunOptionBoolean getPrompting() {
        RunOptionBoolean prompt = new RunOptionBoolean();
        prompt.setName(RunOptionEnum.prompt);
        prompt.setValue(false);
        return prompt;
    }

    /**
     * Maps a Constant.REP_* code to the output format name the service expects, e.g. REP_PDF gives
     * {"PDF"}. For an unknown code it prints a message and returns null, which callers set as the
     * option value unchecked.
     */
    private String[] getReportFormat(int format) {
        switch (format) {
            case Constant.REP_HTML:
                return new String[]{"HTML"};
            case Constant.REP_XML:
                return new String[]{"XML"};
            case Constant.REP_PDF:
                return new String[]{"PDF"};
            case Constant.REP_CSV:
                return new String[]{"CSV"};
            case Constant.REP_HTML_FRAG:
                return new String[]{"HTMLFragment"};
            case Constant.REP_MHT:
                return new String[]{"MHT"};
            case Constant.REP_SINGLEXLS:
                return new String[]{"SingleXLS"};
            case Constant.REP_XLS:
                return new String[]{"XLS"};
            case Constant.REP_XLWA:
                return new String[]{"XLWA"};
            default:
                System.out.println("Invalid report output format.");
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the names of the reply's secondary requests.
     */
    private boolean hasSecondaryRequest(AsynchReply top, String name) {
        AsynchSecondaryRequest requests[] = top.getSecondaryRequests();
        for (int i = 0; i < requests.length; i++) {
            if (requests[i].getName().compareTo(name) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits on top until it is complete, publishing each new reply to cancelableResponse. When the
     * reply offers a "render" step, it renders with renderOptions, waits again if needed, and
     * calls getOutput when offered. It returns the first SOAP attachment of the stub's last
     * response, or else the first page of the first output detail that has pages, or else null.
     * Without a render step it returns null, and sets errorCode if the report status is
     * "prompting".
     */
    private Object renderResponse(AsynchReply top, Option[] renderOptions) throws CognosException {
        try {
            this.cancelableResponse = top;
            // wait for a run that is still working
            while (!top.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.complete)) {
                // Each wait returns a new reply, so it replaces top and is republished for
                // cancelRequest.
                top = getReportService().wait(top.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
                this.cancelableResponse = top;
            }
            if (this.hasSecondaryRequest(top, "render")) {
                // Rendering reuses the run's primary request; renderOptions carries the format the
                // caller asked for.
                top = getReportService().render(top.getPrimaryRequest(), new ParameterValue[0], renderOptions);
                this.cancelableResponse = top;
                if (!top.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.complete)) {
                    while (!top.getStatus().equals(com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum.complete)) {
                        top = getReportService().wait(top.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
                        this.cancelableResponse = top;
                    }
                    // getOutput is only requested on this path, after a render that did not
                    // complete on its first reply.
                    if (hasSecondaryRequest(top, "getOutput")) {
                        top = getReportService().getOutput(top.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
                        this.cancelableResponse = top;
                    }
                }

                // Attachments come from the stub's most recent response, i.e. from whichever call
                // above ran last.
                Object attachments[] = ((org.apache.axis.client.Stub) getReportService()).getAttachments();
                if (attachments.length > 0) {
                    AttachmentPart part = (AttachmentPart) attachments[0];

                    String attFile = part.getAttachmentFile();
                    // An attachment not backed by a file is returned as the AttachmentPart itself.
                    if (attFile == null) {
                        return part;
                    }

                    // The file is copied to a sibling with a suffix, e.g. "/tmp/att42" becomes
                    // "/tmp/att42_modeler", and the copy is returned. A failed copy yields null.
                    String newFileName = attFile + "_modeler";
                    boolean copyed = this.copyFile(attFile, newFileName);
                    if (copyed) {
                        return new File(newFileName);
                    } else {
                        return null;
                    }
                } else {
                    // Get report output from AsynchReply
                    for (int i = 0; i < top.getDetails().length; i++) {
                        if (top.getDetails()[i] instanceof AsynchDetailReportOutput) {
                            AsynchDetailReportOutput reportOutput = (AsynchDetailReportOutput) top.getDetails()[i];
                            // Only the first page of the first output detail with pages is
                            // returned; later pages and details are ignored.
                            if (reportOutput.getOutputPages().length > 0) {
                                return reportOutput.getOutputPages()[0];
                            }
                        }
                    }
                }
                return null;
            } else {
                // No render step offered: inspect the report status of the run
                String statusMsg = null;
                AsynchDetail[] asynstatus = top.getDetails();
                for (AsynchDetail itemMsg : asynstatus) {
                    if (itemMsg instanceof AsynchDetailReportStatus) {
                        // The first report-status detail decides; later ones are not read.
                        statusMsg = ((AsynchDetailReportStatus) itemMsg).getStatus().getValue();
                        break;
                    }
                }
                // equalsIgnoreCase on a null statusMsg returns false, so a reply without a status
                // detail falls through to return null with errorCode unchanged.
                if ("prompting".equalsIgnoreCase(statusMsg)) {
                    // Assumes detail 1 is an output detail with at least one page. Otherwise the
                    // cast or index exception is caught below and reported as
                    // RR_RENDER_RESPONSE_FAIL.
                    String output = ((AsynchDetailReportOutput) top.getDetails()[1]).getOutputPages()[0];
                    //Log it and return null to indicate a failure
                    errorCode = ErrorCode.RR_PARAM_INPUT_NOT_ENOUGH;
                    String errormsg = "Render report fail because not enough input:" + System.getProperty("line.separator");
                    CognosLogUtil.writeErrorLog(errormsg + output);
                }
            }
            // Null is returned both after a prompting status and for any other status without a
            // render step; only getErrorCode tells the two apart.
            return null;
        } catch (Exception ex) {
            // Every failure, including remote errors from wait, render or getOutput, is logged and
            // rethrown under one code.
            CognosLogUtil.writeErrorLog(ex);
            throw new CognosException(ErrorCode.RR_RENDER_RESPONSE_FAIL, CognosLogUtil.getErrorInforLogfile());
        }
    }

    /**
     * Builds one ParameterValue per name, each holding a single SimpleParmValueItem whose use
     * value is the matching text. For example, names {"p1","p2"} and texts {"10","x"} give p1=use
     * "10" and p2=use "x". paramTexts needs at least as many entries as paramName; extra texts are
     * ignored. An empty paramName gives null, which callers avoid by checking length first.
     */
    private ParameterValue[] setReportParametersValue(String[] paramName, String[] paramTexts) {
        ParameterValue parameterValues[] = null;
        if (paramName.length > 0) {
            parameterValues = new ParameterValue[paramName.length];
            for (int i = 0; i < paramName.length; i++) {
                ParmValueItem values[] = new ParmValueItem[1];
                String value = paramTexts[i];
                SimpleParmValueItem item = new SimpleParmValueItem();
                item.setUse(value);
                values[0] = item;
                parameterValues[i] = new ParameterValue();
                parameterValues[i].setName(paramName[i]);
                parameterValues[i].setValue(values);
            }
        }
        return parameterValues;
    }

    /**
     * Wraps the mapped format name as an outputFormat run option.
     */
    private RunOptionStringArray getFormat(int reportFormat) {
        RunOptionStringArray format = new RunOptionStringArray();
        format.setName(RunOptionEnum.outputFormat);
        format.setValue(getReportFormat(reportFormat));
        return format;
    }

    /**
     * Builds the seven render options in a fixed order, so the array size must match the number
     * added. They turn off saving and prompting, set the requested format, request no
     * encapsulation and all data, and ask for MIME-compressed attachments in the en_us locale.
     */
    private Option[] getDefaultRenderOptions(int formatID) {
        Option[] renderOptions = new Option[7];
        int index = 0;

        //index = 0
        RunOptionBoolean save = new RunOptionBoolean();
        save.setName(RunOptionEnum.saveOutput);
        save.setValue(false);
        renderOptions[index] = save;
        index++;

        //index = 1
        RunOptionBoolean prompt = new RunOptionBoolean();
        prompt.setName(RunOptionEnum.prompt);
        prompt.setValue(false);
        renderOptions[index] = prompt;
        index++;

        //index = 2
        RunOptionStringArray format = new RunOptionStringArray();
        format.setName(RunOptionEnum.outputFormat);
        format.setValue(getReportFormat(formatID));
        renderOptions[index] = format;
        index++;

        //index = 3
        RunOptionOutputEncapsulation outputEncapsulation = new RunOptionOutputEncapsulation();
        outputEncapsulation.setName(RunOptionEnum.outputEncapsulation);
        outputEncapsulation.setValue(OutputEncapsulationEnum.none);
        renderOptions[index] = outputEncapsulation;
        index++;

        //index = 4
        RunOptionData ro = new RunOptionData();
        ro.setName(RunOptionEnum.data);
        ro.setValue(DataEnum.runWithAllData);
        renderOptions[index] = ro;
        index++;

        //index = 5
        RunOptionEncoding roe = new RunOptionEncoding();
        roe.setName(RunOptionEnum.attachmentEncoding);
        // Asks for output as compressed MIME attachments, the first path renderResponse checks
        // when reading output.
        roe.setValue(EncodingEnum.MIMECompressed);
        renderOptions[index] = roe;
        index++;

        //index = 6
        RunOptionLanguageArray lang = new RunOptionLanguageArray();
        lang.setName(RunOptionEnum.outputLocale);
        lang.setValue(new String[]{"en_us"});
        renderOptions[index] = lang;
        index++;

        return renderOptions;
    }

    /**
     * Default call path: no metadata flag and an empty search path.
     */
    private ReportService_PortType getReportService() {
        return getReportService(false, "");
    }

    /**
     * Reads the biBusHeader from the report stub's last response and converts it with
     * getHeaderObject. If that gives null, a header from the content manager stub's last response
     * is converted with isMetadata=true and set without clearing other headers. Otherwise all
     * headers are cleared and the converted one is set. Each remote call in this class goes
     * through here, so the header always reflects the latest response.
     */
    private ReportService_PortType getReportService(boolean isMetadata, String searchPath) {
        org.apache.axis.message.SOAPHeaderElement headerEle = ((org.apache.axis.client.Stub) this.repService).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader");
        BiBusHeader respHeader = this.getHeaderObject(headerEle, isMetadata, searchPath);

        if (respHeader == null) {
            //if null; get again
            respHeader = this.getHeaderObject(((org.apache.axis.client.Stub) this.cmServiceWrapper.getCMService()).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"), true, searchPath);
            ((org.apache.axis.client.Stub) this.repService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", respHeader);
        } else {
            ((org.apache.axis.client.Stub) this.repService).clearHeaders();
            ((org.apache.axis.client.Stub) this.repService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", respHeader);
        }
        return this.repService;
    }

    /**
     * copy file's content to a new file
     *
     * @param oldFile file of Source.
     * @param newFile file of destination.
     */
    public boolean copyFile(String oldFile, String newFile) {
        // Returns false when the source does not exist, or on any exception after printing its
        // stack trace; an existing destination is overwritten.
        try {
            int byteread = 0;
            File test = new File(oldFile);
            if (!test.exists()) {
                return false; //old file does not exist, return false
            } else {
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream inStream = new FileInputStream(oldFile); //old file exists
                        FileOutputStream fs = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[1024 * 10];
                    // Only byteread bytes are written, because the last read usually fills less
                    // than the 10240-byte buffer.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Called at the start of runs and metadata requests, so getErrorCode reflects only the latest
     * one.
     */
    private void InitErrorCode() {
        this.errorCode = ErrorCode.SUCCESSFUL;
    }

    /**
     * Meaningful after a run that returned null: RR_PARAM_INPUT_NOT_ENOUGH means the run stopped
     * at a prompt, while SUCCESSFUL means it returned null for another reason.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Adds a report named name, with reportSpec as its specification, at serverPolicyPath through
     * the report service stub. It returns false after logging any exception, and leaves errorCode
     * untouched.
     */
    public boolean saveReport(String serverPolicyPath, String name, String reportSpec) {
        Report report = new Report();
        AddOptions addOptions = new AddOptions();
        TokenProp token = new TokenProp();
        token.setValue(name);

        AnyTypeProp anyType = new AnyTypeProp();
        anyType.setValue(reportSpec);

        report.setDefaultName(token);
        report.setSpecification(anyType);
        // With replace, a report that already exists at the path is replaced instead of the add
        // failing.
        addOptions.setUpdateAction(UpdateActionEnum.replace);
        try {
            getReportService().add(new SearchPathSingleObject(serverPolicyPath), report, addOptions);
            return true;
        } catch (Exception e) {
            CognosLogUtil.writeErrorLog(e);
            return false;
        }
    }
}
