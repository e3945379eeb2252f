/*
 * Fetches a data model string on a background thread. The constructor stores the connection,
 * object type, path and selected items. run uses PackageHelper for packages or ReportHelper for
 * reports and stores the result. getDataModel reads that result under the same lock that
 * setDataModel writes it. Any other type leaves it null.
 */
package com.obvezo.cognos.helper;

public class GetDataModelThread extends Thread {

    private CognosConnection _connection=null;
    private int _type=0;
    private String _objPath=null;
    private String[] _selectItems=null;
    /**
     * One-element array that serves as both the lock and the holder of the result; the constructor
     * resets it to null.
     */
    private String[] _dataModel={
            ""
    };

    /**
     * Constructor for GetDataModelThread.
     */
    public GetDataModelThread(CognosConnection connection,int type,String objPath,String[] selectItems){
        super("GetDataModelThread");
        this._connection=connection;
        this._type=type;
        this._objPath=objPath;
        this._selectItems=selectItems;
        this._dataModel[0]=null;

    }

    public void run(){

        String dataModel=null;
        if(_type == CognosObject.CognosObjectType.OBJ_TYPE_PACKAGE){
            PackageHelper helper=new PackageHelper(this._connection);
            dataModel=helper.getDataModel(_objPath,this._selectItems);
        }else if(_type == CognosObject.CognosObjectType.OBJ_TYPE_REPORT){
            ReportHelper helper=new ReportHelper(this._connection);
            // For reports the selected items are not used.
            dataModel=helper.getDataModel(_objPath);
        }

        setDataModel(dataModel);
    }

    public void setDataModel(String dataModel){
        synchronized(this._dataModel){
            this._dataModel[0]=dataModel;
        }
    }

    public String getDataModel(){
        synchronized(this._dataModel){
            return this._dataModel[0];
        }
    }
}
