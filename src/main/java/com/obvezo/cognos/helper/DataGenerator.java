/*
 * Turns attachment data into rows of columns and checks report parameter values before a report
 * runs. parseAttachment clears the shared rowList and starts a ParseOutputThread on the
 * attachment. readData then takes rows one at a time through getRowData, which waits until a row
 * appears or parseDataFinished is set, and splits each row on tabs. If checkDateTypeSelected was
 * called after typeList was set, date, time and timestamp columns are converted to numeric
 * strings. checkParameters compares the supplied names and values with the report's parameter
 * definitions and reports failures through the connection's error info.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.exolab.castor.types.Duration;

/**
 * Used for parsing attachment data into a row list.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DataGenerator {
    public CognosConnection connection = null;

    /**
     * Data handed to the parsing thread; when it is null, getRowData stops waiting as soon as
     * rowList is empty.
     */
    public Object attachment=null;
    public String promptPage=null;
    /**
     * release clears the reader state only if this thread was started.
     */
    protected ParseOutputThread parseDataThread=null;
    /**
     * Shared queue of raw tab-separated rows; getRowData takes rows from it while holding its
     * lock.
     */
    public List<String> rowList=new ArrayList<>();
    /**
     * Tells getRowData that an empty rowList means there are no more rows.
     */
    public boolean parseDataFinished=false;
    public static int[] cognosVersion={10,8};
    /**
     * Used as the split limit, so the last field keeps any extra tabs; with 0, trailing empty
     * fields are dropped.
     */
    public int columnCount=0;
    /**
     * Column type names, matched without regard to case against date, time and timestamp.
     */
    public String[] typeList=new String[0];

    /**
     * Positions in typeList of the date, time and timestamp columns; while null, readData skips
     * conversion.
     */
    public int[] columnIndex=null;
    /**
     * Each formatter is created only when a column of its type is present.
     */
    private SimpleDateFormat sdf_date=null;
    private SimpleDateFormat sdf_time=null;
    private SimpleDateFormat sdf_dateTime=null;

    protected ReportHelper helper=null;
    protected Thread generateDataThread=null;
    protected boolean cancel;

    public DataGenerator(CognosConnection connection){
        this.connection=connection;
        this.helper = new ReportHelper(this.connection);
    }

    /**
     * Starts a thread to parse attachment data.
     */
    public void parseAttachment(){

        // Reset before the thread starts, so readers see neither old rows nor the finished flag
        // from a previous run.
        parseDataFinished=false;
        rowList.clear();

        this.parseDataThread = new ParseOutputThread(this,this.attachment);
        this.parseDataThread.start();
    }

    /**
     * Read data from row list fetched from parsing attachment data.
     *
     * @return the columns of the next row, or null if there are no more rows
     */
    public String[] readData(){

        String rowData= this.getRowData();
        String[] data=null;
        if(rowData !=null){
            // For example, "a\tb\tc" with columnCount 2 gives ["a", "b\tc"].
            data = rowData.split("\t",columnCount);
            if(this.columnIndex != null){
                // Converts the converted columns in place in the same array.
                data=convertDateType2Double(data);
            }
        }
        return data;
    }

    /**
     * Cancel generating data.
     */
    public void cancelGenerateData(){
        // The flag is set only while generateDataThread is running.
        if(this.generateDataThread != null && this.generateDataThread.isAlive()){
            cancel=true;
        }
    }

    /**
     * Internal method for getting row data which will be called by readData method.
     * Waits while parsing is still running and no row is available.
     *
     * @return the next row, or null if there are no more rows
     */
    private String getRowData(){
        String rowData=null;
        try{
            // Spins without sleeping and takes the lock on each pass, so the parsing thread can
            // add rows between checks.
            while(true){
                synchronized(rowList){
                    if(rowList.size() > 0){
                        // Rows are taken from the head, so they come out in the order they were
                        // added.
                        rowData=rowList.remove(0);
                        break;
                    }else if(parseDataFinished || this.attachment ==null){
                        break;
                    }
                }
            }
        }catch(Exception e){
            // After a failure rowData stays null, so the caller sees it as the end of the data.
            connection.setErrorInfo(ErrorCode.RR_READ_DATA_FAIL,e.getMessage());
            CognosLogUtil.writeErrorLog(e);
        }
        return rowData;
    }

    /*********** Method for data type conversion **********************/
    /**
     * Prepares the date/time formats and records the indexes of the date, time
     * and timestamp columns.
     */
    public void checkDateTypeSelected(){
        int counter=0;
        // Date and timestamp formats parse in UTC, so epoch values do not depend on the default
        // zone; the time format and the Calendar in convertTime both use the default zone.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        for( int i=0;i<this.typeList.length;i++){
            if(this.typeList[i].equalsIgnoreCase("date")){
                if(sdf_date==null){
                    sdf_date=new SimpleDateFormat("yyyy-MM-dd");
                    sdf_date.setTimeZone(tz);
                }
                counter++;
            }else if(this.typeList[i].equalsIgnoreCase("time")){
                if(sdf_time==null){
                    sdf_time=new SimpleDateFormat("HH:mm:ss");
                }
                counter++;
            }else if(this.typeList[i].equalsIgnoreCase("timestamp")){
                if(sdf_dateTime==null){
                    sdf_dateTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf_dateTime.setTimeZone(tz);
                }
                counter++;
            }
        }

        // With no such columns, columnIndex is left as it was.
        if(counter == 0)
            return;
        // The first pass counts to size the array and this pass fills it; typeList
        // {"string","Date","int","timestamp"} gives {1,3}.
        this.columnIndex=new int[counter];
        counter=0;
        for( int i=0;i<this.typeList.length;i++){
            if(this.typeList[i].equalsIgnoreCase("date")||this.typeList[i].equalsIgnoreCase("time")||this.typeList[i].equalsIgnoreCase("timestamp")){
                this.columnIndex[counter]=i;
                counter++;
            }
        }
    }

    /**
     * Converts the date, time and timestamp columns of a row to numeric values.
     *
     * @param data
     * @return
     */
    private String[] convertDateType2Double(String[] data){
        String newData=null;
        for( int i=0;i<this.columnIndex.length;i++){
            // The type is looked up again for each listed column to pick its converter.
            if( this.typeList[this.columnIndex[i]].equalsIgnoreCase("date") ){
                newData=convertDate(data[this.columnIndex[i]]);
                data[this.columnIndex[i]]=newData;
            }else if( this.typeList[this.columnIndex[i]].equalsIgnoreCase("time") ){
                newData=convertTime(data[this.columnIndex[i]]);
                data[this.columnIndex[i]]=newData;
            }else if( this.typeList[this.columnIndex[i]].equalsIgnoreCase("timestamp") ){
                newData=convertDateTime(data[this.columnIndex[i]]);
                data[this.columnIndex[i]]=newData;
            }
        }
        return data;
    }

    /**
     * Converts a date to the number of days since the epoch.
     *
     * @param data
     * @return
     */
    private String convertDate(String data){

        if(data != null && data.length() != 0){
            try{
                Date date=sdf_date.parse(data);
                // Milliseconds become whole days: "2000-01-02" in UTC is 946771200000 ms, /1000 is
                // 946771200, /86400.0 is 10958.0, giving "10958".
                data=String.valueOf((int)(date.getTime()/1000/86400.0));
            }catch(Exception e){
                // A bad value records an error and leaves this column null; the rest of the row is
                // still converted.
                connection.setErrorInfo(ErrorCode.RR_READ_DATA_FAIL,e.getMessage());
                CognosLogUtil.writeErrorLog(e);
                data=null;
            }
        }else{
            data=null;
        }
        return data;
    }

    /**
     * Converts a time to the number of seconds since midnight.
     *
     * @param data
     * @return
     */
    private String convertTime(String data){
        if(data != null && data.length() != 0){
            try{
                Date date=sdf_time.parse(data);
                Calendar cal=Calendar.getInstance();
                cal.setTime(date);
                // For example, "01:02:03" gives 1*3600 + 2*60 + 3 = "3723".
                data=String.valueOf(cal.get(Calendar.HOUR_OF_DAY)*3600+cal.get(Calendar.MINUTE)*60+cal.get(Calendar.SECOND));
            }catch(Exception e){
                connection.setErrorInfo(ErrorCode.RR_READ_DATA_FAIL,e.getMessage());
                CognosLogUtil.writeErrorLog(e);
                data=null;
            }
        }else{
            data=null;
        }
        return data;
    }

    /**
     * Converts a timestamp to the number of whole seconds since the epoch.
     *
     * @param data
     * @return
     */
    private String convertDateTime(String data){
        if(data != null && data.length() != 0){
            try{
                Date date=sdf_dateTime.parse(data);
                // Integer division drops the milliseconds before widening, so "2000-01-02
                // 00:00:00" gives "9.467712E8".
                data=String.valueOf((double)(date.getTime()/1000));
            }catch(Exception e){
                connection.setErrorInfo(ErrorCode.RR_READ_DATA_FAIL,e.getMessage());
                CognosLogUtil.writeErrorLog(e);
                data=null;
            }
        }else{
            data=null;
        }
        return data;
    }

    /********************* End Method for data type conversion *********************/

    /**
     * Release Data Reader.
     */
    public void release(){
        // Cancelling comes before clearing the state.
        this.cancelGenerateData();

        if(this.parseDataThread != null){
            // With the flag set, the attachment gone and the list empty, any reader waiting in
            // getRowData returns null.
            this.parseDataFinished=true;
            this.attachment=null;
            this.promptPage=null;
            this.rowList.clear();
            this.columnCount=0;
            // typeList must be set again before checkDateTypeSelected is called.
            this.typeList=null;
            this.columnIndex=null;
        }
    }

    /**
     * Check parameters input by user for report.
     *
     * @param parameters - all parameter definition of report.
     * @param parameterNames
     * @param parameterValues
     * @return the error code, or 0 if all parameters are valid
     */
    public int checkParameters(List<BaseParameterWrapper> parameters,String[] parameterNames,String[] parameterValues){
        String errMsg="";
        int errType;
        List<String> missedName=new ArrayList<>();
        List<String> missedValueName=new ArrayList<>();
        List<String> invalidName=new ArrayList<>();
        List<String> invalidValue=new ArrayList<>();
        List<String> invalidType=new ArrayList<>();
        boolean isDefUsed=false;
        for( int j=0;j<parameters.size();j++ ){
            String pName=parameters.get(j).getName();
            String pType=parameters.get(j).getType();
            // Only a leading "xsd" is stripped and the rest lowercased, for example "xsdDateTime"
            // becomes "datetime"; isParamValueValid ignores case.
            if(pType.indexOf("xsd")==0)
                pType= pType.substring(3).toLowerCase();
            isDefUsed=false;
            // A parameter with a default value is never reported as missing, whether it is absent
            // or empty.
            if(parameters.get(j).getBaseParameter().getDefaultValue().length>0){
                isDefUsed=true;
            }
            boolean isMatched=false;
            // Names and values are paired by index, so parameterValues needs at least as many
            // entries; each matching entry is checked on its own.
            for( int k=0;k<parameterNames.length;k++ ){
                String name=parameterNames[k];
                String value=parameterValues[k];
                if(pName.equals(name)){
                    isMatched=true;
                    if(value.length()==0){
                        if(!isDefUsed)
                            missedValueName.add(pName);
                    }else if(!isParamValueValid(value,pType)){
                        invalidName.add(name);
                        invalidValue.add(value);
                        invalidType.add(pType);
                    }
                }
            }

            // Supplied names that match no definition are ignored.
            if(!isMatched && !isDefUsed){
                missedName.add(pName);
            }
        }

        String missedMsg="";
        // Missing names come first, then names with empty values, for example "Missed
        // Parameters:(a,b)".
        if(missedName.size()>0 || missedValueName.size()>0){
            missedMsg="Missed Parameters:(";
            for( int j=0;j<missedName.size();j++ ){
                missedMsg=missedMsg+missedName.get(j);
                if(j<missedName.size()-1 || missedValueName.size()>0)
                    missedMsg+=",";
            }
            for( int j=0;j<missedValueName.size();j++ ){
                missedMsg=missedMsg+missedValueName.get(j);
                if(j<missedValueName.size()-1)
                    missedMsg+=",";
            }
            missedMsg+=")";
        }
        String invalidMsg="";
        if(invalidName.size()>0){
            // Each entry pairs the name with the expected type, for example "Invalid
            // Parameters:(p,int),(q,date)".
            invalidMsg="Invalid Parameters:";
            for( int j=0;j<invalidName.size();j++ ){
                invalidMsg+="(";
                invalidMsg+=invalidName.get(j);
                invalidMsg+=",";
                invalidMsg+=invalidType.get(j);
                invalidMsg+=")";
                if(j<invalidName.size()-1)
                    invalidMsg+=",";
            }
        }
        // The two parts are joined with no separator.
        errMsg=missedMsg+invalidMsg;

        errType=ErrorCode.SUCCESSFUL;
        // Both kinds of failure give RR_PARAM_INPUT_NOT_ENOUGH; only then does a single kind pick
        // its own code. Error info is set only on failure.
        if(missedName.size()+missedValueName.size()>0&&invalidName.size()>0){
            errType=ErrorCode.RR_PARAM_INPUT_NOT_ENOUGH;
            connection.setErrorInfo(errType,errMsg);
        }else if(missedName.size()+missedValueName.size()>0){
            errType=ErrorCode.RR_MISS_PARAMETERS;
            connection.setErrorInfo(errType,errMsg);
        }else if(invalidName.size()>0){
            errType=ErrorCode.RR_INVALID_PARAM_VALUE;
            connection.setErrorInfo(errType,errMsg);
        }
        return errType;
    }

    /**
     * A value passes unless parsing throws or a helper rejects it; strings and unknown types
     * always pass. SimpleDateFormat.parse does not need to use the whole text.
     */
    private boolean isParamValueValid(String pValue,String pType){
        boolean isValid=true;
        try{
            if(pType.equalsIgnoreCase("float")){
                Float.valueOf(pValue);
            }else if(pType.equalsIgnoreCase("String")){
            }else if(pType.equalsIgnoreCase("Date")){
                SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");
                f.parse(pValue);
            }else if(pType.equalsIgnoreCase("DateTime")){
                SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.parse(pValue);
            }else if(pType.equalsIgnoreCase("Time")){
                SimpleDateFormat f=new SimpleDateFormat("HH:mm:ss");
                f.parse(pValue);
            }else if(pType.equalsIgnoreCase("Decimal")){
                // Decimal is checked character by character instead of by parsing.
                isValid=isFloat(pValue);
            }else if(pType.equalsIgnoreCase("double")){
                Double.valueOf(pValue);
            }else if(pType.equalsIgnoreCase("int")){
                isValid=isNumber(pValue);
            }else if(pType.equalsIgnoreCase("Duration")){
                Duration.parse(pValue);
            }else if(pType.equalsIgnoreCase("Long")){
                Long.valueOf(pValue);
            }else if(pType.equalsIgnoreCase("short")){
                Short.valueOf(pValue);
            }else{
                //Any other types
            }
        }catch(Exception ex){
            isValid=false;
        }
        return isValid;
    }

    /**
     * Allows digits and dots, with a minus only first and only if more follows; "-1.5" passes and
     * "1.2.3" fails.
     */
    private boolean isFloat(String pValue){
        boolean isValid=true;
        if(pValue==null||pValue.length()==0){
            return false;
        }else{
            for( int i=0;i<pValue.length();i++ ){
                char c=pValue.charAt(i);
                if((c<'0'||c>'9')&&c!='.'&&!(c=='-'&&i==0&&pValue.length()>1)){
                    isValid=false;
                    break;
                }
            }
            int c=pValue.indexOf('.');
            int cLast=pValue.lastIndexOf('.');
            // Different first and last positions of '.' mean more than one dot.
            if(c>=0&&cLast>=0&&c!=cLast){
                isValid=false;
            }
        }
        return isValid;
    }

    /**
     * Same rule as isFloat without the dot: "-42" passes, "4-2" and "-" fail.
     */
    private boolean isNumber(String pValue){
        boolean isValid=true;
        if(pValue==null||pValue.length()==0){
            return false;
        }else{
            for( int i=0;i<pValue.length();i++ ){
                char c=pValue.charAt(i);
                if((c<'0'||c>'9')&&!(c=='-'&&i==0&&pValue.length()>1)){
                    isValid=false;
                    break;
                }
            }
        }
        return isValid;
    }
}
