package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.ErrorCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.axis.attachments.AttachmentPart;

@Copyright(value = 
"\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n\r\n" +
"IBM SPSS Products: Modeler Common\r\n\r\n" +
"\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with IBM Corp.\r\n\r\n")
public class ParseOutputThread extends Thread{
    private DataGenerator generator = null;
	
	private Object attachmentData = null;
	private String catchData = "";
	private String[] catchedRows = null;
	private long readPosition = 0;
	private final int maxRecordSize = 2000;
	private final int maxBufferSize = 512000 * 4;
	private boolean tableHealderAbandoned = false;
	
	public ParseOutputThread(DataGenerator generator, Object attachmentData){
		super("ParseCSVData");
        this.generator = generator;
		this.attachmentData = attachmentData;
	}
	
	public void run(){
		try {
			//stop once parsing has finished
			while(generator.parseDataFinished == false){
				//if record count exceeds the max record count, wait for rows to be consumed
				if(getRecordCount() > maxRecordSize){
					continue;
				}
				//read output only when catched rows has pasred
				if(!parseCatchData()) break;
			}
		}catch(Exception e){
			CognosLogUtil.writeErrorLog(e);
		}
	}
	
	/**
	 * Get the record count in the rowList.
	 */
	private int getRecordCount(){
		synchronized(generator.rowList){
			return generator.rowList.size();
		}
	}
	
	/**
	 * Parse catched csv data, if no data in catched
	 * buffer then this method will call readOutput() to
	 * get more data and append it to the datebuffer.
	 * @return if more output data remains to be parsed.
	 */
	private boolean parseCatchData(){
		catchedRows = catchData.split( "\n" );
		int readLength = 0;
		if(catchData.length() == 0 || catchedRows.length == 1){
			//read file when catched buffer is empty
			readLength = readOutput();
			if(readLength > 0){
				//trim the trailing padding when the last chunk has been read
				catchData = readLength < maxBufferSize? catchData.trim(): catchData;
				readPosition += readLength;
				catchedRows = catchData.split( "\n" );
			}
		}
		//discard table healders
		int start = 0;
		if(false == tableHealderAbandoned){
			start = 1;
			tableHealderAbandoned = true;
		}
		//check if read position already at the end of the file
		int end = catchedRows.length - 2;
		if(readLength < maxBufferSize && catchedRows[catchedRows.length - 1].length() > 0 )
			end = catchedRows.length - 1;
			
		synchronized(generator.rowList)
		{
			for(int i = start; i <= end ; i++)
				generator.rowList.add( catchedRows[ i ] );
		}
		
		if(readLength < maxBufferSize){
			//exit the while loop when csv data file is end.
			generator.parseDataFinished = true;
			return false;
		}
		catchData = catchedRows[catchedRows.length - 1];
		catchedRows = null;
		return true;
	}
	
	/**
	 * Read attached output to catchData.
	 */
	private int readOutput(){
		InputStreamReader inputStreamReader = null;
		try{
			char[] buffer = new char[maxBufferSize];
			if(attachmentData instanceof AttachmentPart){
				InputStream attachmentStream = ((AttachmentPart)attachmentData).getActivationDataHandler().getInputStream();
	        	BufferedInputStream attStream = new BufferedInputStream(new GZIPInputStream(attachmentStream));
	        	inputStreamReader = new InputStreamReader(attStream, "UNICODE");
			}else if(attachmentData instanceof File){
				FileInputStream attachmentStream = new FileInputStream((File)attachmentData);
	        	BufferedInputStream attStream = new BufferedInputStream(new GZIPInputStream(attachmentStream));
	        	inputStreamReader = new InputStreamReader(attStream, "UNICODE");
			}else{
				return 0;
			}
	    	inputStreamReader.skip(readPosition);
	    	// fill the buffer: a shorter read means the end of the output
	    	int readLength = 0;
	    	int n;
	    	while(readLength < maxBufferSize && (n = inputStreamReader.read(buffer, readLength, maxBufferSize - readLength)) > 0){
	    		readLength += n;
	    	}
	    	if(readLength > 0 ){
	    		if(readLength < maxBufferSize) buffer[readLength] = 0;
	    		catchData += new String(buffer);
	    		return readLength;
	    	}else{
	    		generator.parseDataFinished = true;
	    		return 0;
	    	}
		}catch(Exception e){
			generator.connection.setErrorInfo(ErrorCode.RR_READ_DATA_FAIL, e.getMessage());
			CognosLogUtil.writeErrorLog(e);
			generator.parseDataFinished = true;
		}finally{
			if(inputStreamReader != null){
				try{
					inputStreamReader.close();
				}catch(IOException e){
					CognosLogUtil.writeErrorLog(e);
				}
			}
		}
		return 0;
	}
}
