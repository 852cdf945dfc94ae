/*
 * Runs one configured hospital function. It first resolves the function's definition from the
 * event's cached function mappings, then either performs a login or walks the definition's steps
 * in key order. Steps of type SELECT, INSERT, UPDATE, DELETE, PROCEDURE or SERVICE call a query,
 * DAO statement, stored procedure or bean method; other types do nothing. Each step's in and out
 * parameter lists rename keys as data moves between the request model, the action and the response
 * model. Results can be written back into the request model, so a later step reads what an earlier
 * one produced. A flag set when a query returns no rows is passed to getResponse at the end.
 */
package cn.draridex.hisframework.service.process;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.his.HisUtil;
import cn.draridex.hisframework.cache.FMIStep;
import cn.draridex.hisframework.cache.FMMItem;
import cn.draridex.hisframework.cache.FMMapping;
import cn.draridex.hisframework.model.Event;
import cn.draridex.hisframework.model.EventResponse;
import cn.draridex.hisframework.service.BaseService;
import cn.draridex.hisframework.service.query.QueryService;
import cn.draridex.hisframework.util.GlobalNames;
import cn.draridex.hisframework.util.HISUtil;
import cn.draridex.sysmngr.service.security.ISecurityService;
import cn.draridex.sysmngr.service.security.SecurityInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time the bean is looked up.
 */
@Service
@Scope("prototype")
public class HisFucntionService extends BaseService {
	private static final Logger LOGGER = LoggerFactory.getLogger(HisFucntionService.class);
	/**
	 * These three flags are compared with a step's isUse, isIn and isOut values; only the exact
	 * string "1" switches the matching copy on.
	 */
	public static String ISUSE_TURE = "1";// 字段使用表示存在
	public static String ISIN_TURE = "1";// 字段使用表示存在
	public static String ISOUT_TURE = "1";// 字段输出表示存在
	/**
	 * These are compared with rtn.getClass().getName(), so only these exact classes match, not
	 * subclasses or other Map and List types.
	 */
	public static String OBJECT_HASHMZP = "java.util.HashMap";
	public static String OBJECT_ARRAYLIST = "java.util.ArrayList";
	/**
	 * commDAO serves the login query and the INSERT, UPDATE and DELETE steps; securityYYService
	 * records the login.
	 */
	@Autowired
	IDAO commDAO;
	@Autowired
	QueryService queryService;
	@Autowired
	ISecurityService securityYYService;
	/**
	 * The request and response models are the inherited reqFuncModel and respFuncModel, read after
	 * init(event, this). The function number selects the mapping, and the HIS_FUNCTION_ID request
	 * parameter selects the item inside it.
	 */
	public EventResponse execute(IDTO dto) throws Exception {
		Event event = (Event) dto.getValue("EVENT");
		this.init(event,this);
		String hisFunctionID = (String)reqFuncModel.getParam(GlobalNames.HIS_FUNCTION_ID);
		String hisFunctionNO = event.getFunctionNO();
		HashMap fmMap = event.getInit().getFMMap();
		FMMapping fmMapping = null;
		FMMItem fmmItem = null;
		FMIStep functionStep = null;
		// A missing mapping or item fails here with a NullPointerException. The mismatch
		// AppException thrown below is caught by the same handler, so every failure leaves as the
		// "configuration does not exist" error with the original exception as its cause.
		try{
			fmMapping = (FMMapping) fmMap.get(hisFunctionNO); 
			fmmItem = (FMMItem)fmMapping.getFmItem().get(hisFunctionID);
			if( ! fmmItem.getFUNCID().equals(hisFunctionID)){
				LOGGER.info("医院功能ID与实际配置的功能ID不同 FN=" + hisFunctionID);
				throw new AppException("医院功能ID与实际配置的功能ID不同 FN=" + hisFunctionID);
			}
		}catch(Exception ex){
			LOGGER.info("医院功能ID=" + hisFunctionID + "配置不存在.");
			throw new AppException("医院功能ID=" + hisFunctionID + "配置不存在.", ex);
		}
		//继续从配置中查找执行的交易真实编号
		TreeMap functionDefMap = (TreeMap)fmmItem.getFmFunStep();       
        boolean isFirstRequest = false;
        boolean hasNextRequest = false;
        isFirstRequest = Boolean.valueOf((String)reqFuncModel.getParam(GlobalNames.IS_FIRST_REQUEST));
        Object stepIndex = null;
        Iterator stepIter = null;
        String type = "0";//查询结果为空时置为1
        String actiontype = null;
        String actionid = null;
        String nextstep = null;
        String datasetName = null;
        String stepindex = null;
        String inparams = null;
        String outparams = null;
        String isUse = null;
        String isIn = null;
        String isOut = null;
        String total = null;
        String pageSize = null;
        int queriesDefIndex = 0;
        
	    // The login function ignores the configured steps entirely.
	    if (hisFunctionID.equalsIgnoreCase(GlobalNames.HIS_FUNCTION_LOGIN)) {	  
	        String yybh = reqFuncModel.getParam("YYBH").toString();
	        String userID = reqFuncModel.getParam("USERID").toString();
	        String pwd = reqFuncModel.getParam("PWD").toString();
	        String encPwd = ""; 
	        // PWD arrives encrypted. The decrypted value feeds both the MD5 digest and the
	        // operator lookup below.
	        pwd = HisUtil.decryptStr(pwd);
	        LOGGER.debug("[his login]: yybh="+yybh);
	        LOGGER.debug("[his login]: LoginID="+userID);
	        
	      //密码加密
			encPwd = HISUtil.MD5(userID, pwd);
			
			Map<String,String> paramsMap=new HashMap<String, String>();
			paramsMap.put("LOGINID", userID);
			paramsMap.put("YYBH", yybh);
			paramsMap.put("PWD",pwd);
			paramsMap.put("ENCPWD",encPwd);
			
			// The query receives the login ID, the hospital number and both password forms. A null
			// row means no such user for that hospital, and the login is refused with code
			// MYBDY000000.
			Map<String,Object> pMap = (HashMap)commDAO.selectOne("HISAPP.HISLOGIN_QS", paramsMap);
			if(pMap==null){	   					
				Object [] args = new Object[]{"登录出错，用户验证失败,医院:" + yybh+"不存在用户"+ userID};
	            throw new AppException("MYBDY000000", null, args);
			}		
		      IOperator operator = null;
		      // The operator found by login ID and password supplies the BAE001, unit ID, operator
		      // type and operator ID used in the login record below.
		      SecurityInfo info = new SecurityInfo(commDAO);
		      operator =  info.getOperatorByLoginID(userID, pwd);
		      respFuncModel.addParam("OPERATOR", operator);
		      respFuncModel.addParam("AAZ107", pMap.get("AAB001"));//单位编号
		      respFuncModel.addParam("HIS_FUNCTION_LOGIN", GlobalNames.HIS_FUNCTION_LOGIN);
		      
		      // The agent server IP is recorded as the machine IP. The machine name and MAC are
		      // left empty, the browser type is fixed at "99" and the login type at "1".
		      HashMap<String, Object> loginMap = new HashMap<String, Object>();
		      loginMap.put("BAE001", operator.getBAE001());
		      loginMap.put("OPERUNITID", operator.getOperUnitID());
		      loginMap.put("MACHINEIP", reqFuncModel.getAgentServerIP());	   
		      loginMap.put("MACHINENAME", "");
		      loginMap.put("MACHINEMAC", "");
		      loginMap.put("BROWSERTYPE", "99");
		      loginMap.put("OPERTYPE2", operator.getOperType2() + "");
		      loginMap.put("SESSIONID", reqFuncModel.getSessionID());
		      loginMap.put("LOGINTYPE", "1");		 			      
		      securityYYService.insertLoginInfo(operator.getOperID(), loginMap);
	    }else{
            stepIter = functionDefMap.keySet().iterator();
            while (stepIter.hasNext()) {
                stepIndex = stepIter.next();
                functionStep = (FMIStep)functionDefMap.get(stepIndex);
                LOGGER.debug("[stepIndex="+stepIndex+"]\nrespFuncModel.getParamsMap()==="+respFuncModel.getParamsMap()+"\nreqFuncModel.getParamsMap()==="+reqFuncModel.getParamsMap());
                // trim is called on these four values, so every step needs a non-null action type,
                // action ID, next step and dataset name.
                actiontype = functionStep.getActiontype().trim();
                actionid = functionStep.getActionid().trim();
                nextstep = functionStep.getNextStep().trim();
                datasetName = functionStep.getDatasetname().trim();
                inparams = functionStep.getINPARAMS();
                outparams = functionStep.getOUTPARAMS();
                isUse = functionStep.getIsUse();
                isIn = functionStep.getIsIn();
                isOut = functionStep.getIsOut();
                
                // Fresh maps are built for each step, so one step's renames never apply to
                // another.
                HashMap<String,String> reInParamMap=new HashMap<String,String>();
                HashMap<String,String> reOutParamMap=new HashMap<String,String>();
                
                // Parameters are comma-separated "key|value" pairs. For example,
                // "AAC001|PERSONID,AAE030|BEGINDATE" gives {AAC001=PERSONID, AAE030=BEGINDATE}. A
                // repeated key keeps its last value, a pair without "|" throws
                // ArrayIndexOutOfBoundsException, and spaces are not trimmed.
                if (inparams == null) inparams = "";
                if (!(inparams.equals(""))) {
                    String[] pairs = inparams.split(",");
                    for (String pair:pairs) {
                      String[] kv = pair.split("\\|");
                      reInParamMap.put(kv[0], kv[1]);
                    }
                }
                
                // Output renames use the same "key|value" format and are applied only to results
                // copied into the response.
                if (outparams == null) outparams = "";
                if (!(outparams.equals(""))) {
                    String[] pairs = outparams.split(",");
                    for (String pair:pairs) {
                      String[] kv = pair.split("\\|");
                      reOutParamMap.put(kv[0], kv[1]);
                    }
                }

                // The query reads the whole request parameter map and fills the response dataset
                // named by the step. That dataset is read back on the next line, so it must exist
                // afterwards.
                if (actiontype.equalsIgnoreCase("SELECT")) {
                  HashMap paramDefMap = reqFuncModel.getParamsMap();
                  queryService.query(actionid, datasetName, reInParamMap, reOutParamMap, paramDefMap, respFuncModel);
                  // type is never reset to "0" in this call, so one empty SELECT marks the whole
                  // response even if later queries return rows.
                  if (respFuncModel.getDataSet(datasetName).size() == 0) {
                    type = "1";
                  }
                }
                
                if (actiontype.equalsIgnoreCase("INSERT")) {
                  HashMap insertDatasetMap = reqFuncModel.getDataSet(datasetName);
                  Object rowID = null;
                  Iterator insDataIter = null;
                  HashMap<String,Object> fieldsMap = null;
                  // All rows are renamed and collected first, so each INSERT step makes one
                  // batchInsert call. An empty request dataset yields an empty list.
                  List<Map<String, Object>> parmList = new ArrayList<Map<String, Object>>();
                  insDataIter = insertDatasetMap.keySet().iterator();	     
                  while (insDataIter.hasNext()) {
                    rowID = insDataIter.next();
                    fieldsMap = (HashMap)insertDatasetMap.get(rowID);
                    //替换参数名
                    fieldsMap=(HashMap<String,Object>)HISUtil.repParms(reInParamMap, fieldsMap);
                    parmList.add(fieldsMap);
                  }
				// The request must carry the step's dataset, since its key set is read without a
				// null check.
				commDAO.batchInsert(actionid, parmList);//批量插入数据
                  fieldsMap = null;
                }
                
                // UPDATE issues one update call per row. Because the dataset is a HashMap, the row
                // order is not defined.
                if (actiontype.equalsIgnoreCase("UPDATE")) {
                  HashMap udpSetDatasetMap = reqFuncModel.getDataSet(datasetName);
                  Object rowID = null;
                  Iterator insDataIter = null;
                  HashMap fieldsMap = null;
                  insDataIter = udpSetDatasetMap.keySet().iterator();
                  while (insDataIter.hasNext()) {
                    rowID = insDataIter.next();
                    fieldsMap = (HashMap)udpSetDatasetMap.get(rowID);
                    //替换参数名
                    fieldsMap =(HashMap<String,Object>)HISUtil.repParms(reInParamMap, fieldsMap);
                    commDAO.update(actionid, fieldsMap);
                  }
                  fieldsMap = null;
                }
                
                // DELETE issues one delete call per row, using each row's renamed fields as the
                // statement's parameters.
                if (actiontype.equalsIgnoreCase("DELETE")) {
                  HashMap delSetDatasetMap = reqFuncModel.getDataSet(datasetName);
                  Object rowID = null;
                  HashMap wheresMap = null;
                  Iterator insDelIter = null;
                  insDelIter = delSetDatasetMap.keySet().iterator();
                  while (insDelIter.hasNext()) {
                    rowID = insDelIter.next();
                    wheresMap = (HashMap)delSetDatasetMap.get(rowID);
                    wheresMap =(HashMap<String,Object>) HISUtil.repParms(reInParamMap, wheresMap);
                    commDAO.delete(actionid, wheresMap);
                  }
                }
                
                if (actiontype.equalsIgnoreCase("PROCEDURE")) {
                	
                	// Procedure inputs come from the request parameters, renamed with the step's
                	// input pairs.
                	HashMap paramDefMap=reqFuncModel.getParamsMap();
                	paramDefMap =(HashMap<String,Object>) HISUtil.repParms(reInParamMap, paramDefMap);
            		Map<String, Object> rtnMap=Util.doProcedure(actionid, paramDefMap, null);
            		if(rtnMap==null) {
            			throw new AppException("调用 存储过程"+actionid+"出错!");
    				}
            		// The constant is the receiver of equals, so a missing PO_FHZ counts as a
            		// failure and raises PO_MSG as the error detail.
            		String po_fhz=(String)rtnMap.get("PO_FHZ");
    				if(!GlobalNames.PROCESS_SUCCESS_VALUE.equals(po_fhz)){
    					String po_msg=(String)rtnMap.get("PO_MSG");
    					throw new AppException("调用 存储过程"+actionid+"出错,详细："+po_msg);
    				}
					// isUse must be non-null for procedure steps. Outputs other than po_fhz and
					// po_msg (matched case-insensitively) go into the request parameters under
					// their raw names, before any output renaming, so later steps can use them.
					if(isUse.equals(ISUSE_TURE)){
						Iterator outIter = rtnMap.entrySet().iterator();
				        while (outIter.hasNext()) {
				          Map.Entry entry = (Map.Entry)outIter.next();	
				          if((!entry.getKey().toString().equalsIgnoreCase("po_fhz")&&
								  !entry.getKey().toString().equalsIgnoreCase("po_msg"))){
				        	  reqFuncModel.addParam((String)entry.getKey(), entry.getValue());
				          }
				        }
					}
					// Only this copy applies the output renames; the result is placed in the
					// response parameters.
					if(isOut.equals(ISOUT_TURE)){
						rtnMap=HISUtil.repParms(reOutParamMap, rtnMap);
						Iterator outIter = rtnMap.entrySet().iterator();
				        while (outIter.hasNext()) {
				          Map.Entry entry = (Map.Entry)outIter.next();	
				          if((!entry.getKey().toString().equalsIgnoreCase("po_fhz")&&
								  !entry.getKey().toString().equalsIgnoreCase("po_msg"))){
				        	  respFuncModel.addParam((String)entry.getKey(), entry.getValue());
				          }
				        }
					}
                }
                
                
                if (actiontype.equalsIgnoreCase("SERVICE")) {
                	
                	HashMap paramDefMap = reqFuncModel.getParamsMap();
                	paramDefMap =(HashMap<String,Object>) HISUtil.repParms(reInParamMap, paramDefMap);
              
                	// actionid has the form "bean.method"; for example, "personService.queryInfo"
                	// gives the bean "personService" and the method "queryInfo". Without a dot,
                	// parts[1] throws; any segments after the second are ignored.
                	String[] parts = actionid.split("\\.");
                	//request datasetMap to paramDefMap request
                	HashMap datasetMap = reqFuncModel.getDataSet(datasetName);
                	if(datasetMap != null){                
                		Object rowID = null;
		                Iterator insDataIter = null;
		                HashMap<String,Object> fieldsMap = null;   
		                HashMap<String,Object> sumMap = new HashMap<String,Object>();   
		                insDataIter = datasetMap.keySet().iterator();	     
		                while (insDataIter.hasNext()) {
		                    rowID = insDataIter.next();
		                    fieldsMap = (HashMap)datasetMap.get(rowID);
		                    //替换参数名
		                    fieldsMap=(HashMap<String,Object>)HISUtil.repParms(reInParamMap, fieldsMap);
		                    // Rows are re-keyed by the string form of their row ID, so row 1L is
		                    // stored under "1".
		                    sumMap.put(String.valueOf(rowID), fieldsMap);
		                }
		                // The called service finds the rows by reading "datasetName" and then
		                // looking up the key with that value.
		                paramDefMap.put("datasetName", datasetName);
		                paramDefMap.put(datasetName, sumMap);
                	}
                	// The renamed parameters become the DTO's data, and that same DTO is passed to
                	// the target method.
                	dto.setData(paramDefMap);	                	
	                
	                Object rtn = Util.doMethod(parts[0], parts[1], dto);
	                // A failed EventResponse raises its HELPMSG as the error. A successful one
	                // matches neither class check below, so nothing from it is copied.
	                if (rtn instanceof EventResponse && !((EventResponse) rtn).isSucessFlag()) {
	                  throw new AppException((String) ((EventResponse) rtn).getBody().getParam(GlobalNames.HELPMSG));
	                }
	                // A null return fails here with a NullPointerException, since the class name
	                // is read from rtn.
	                String objName = rtn.getClass().getName();
	                HashMap rtnMap = new HashMap();
	                List rtnList = null;	                
	                if (objName.equals(OBJECT_HASHMZP)) {
	                  rtnMap = (HashMap)rtn;
	                  // Unlike the procedure branch, every entry is copied here, with no po_fhz or
	                  // po_msg filtering and no renaming.
	                  if (isUse.equals(ISUSE_TURE)) {
	                    Iterator outIter = rtnMap.entrySet().iterator();
	                    while (outIter.hasNext()) {
	                      Map.Entry entry = (Map.Entry)outIter.next();	                      
	                      reqFuncModel.addParam((String)entry.getKey(), entry.getValue());
	                    }
	                  }
	                  // Every result entry is written into every request row. For example, the
	                  // result {FLAG=1} with rows 1 and 2 sets FLAG=1 on both rows.
	                  if (isIn.equals(ISIN_TURE) && datasetMap != null) {
	                	  Iterator dataSetIter = null;
	      		          Object rowID = null;
	      		          String key=null;
	                	  dataSetIter = datasetMap.keySet().iterator();
	      		          while (dataSetIter.hasNext()) {
	      		              rowID = dataSetIter.next();	      		              
	      		              Collection collect = rtnMap.keySet();
	      		              Iterator it = collect.iterator();
	      		            while(it.hasNext()){
	      		            	key =it.next().toString();
	      		                // The row IDs are cast to Long, so dataset keys must be Long
	      		                // values here.
	      		                reqFuncModel.addDataSetField(datasetName, (Long)rowID, key, rtnMap.get(key));
	      		            }	      
	      		          }
	                  }
	                  if (isOut.equals(ISOUT_TURE)) {
		                	rtnMap=(HashMap<String,Object>)HISUtil.repParms(reOutParamMap, rtnMap);
	                	    Iterator outIter = rtnMap.entrySet().iterator();
	                	    while (outIter.hasNext()) {
	                		      Map.Entry entry = (Map.Entry)outIter.next();                		      
	                		      respFuncModel.addParam((String)entry.getKey(), entry.getValue());
	                	    }
	                	  }
	                }
	                
	                // A list result becomes a dataset keyed by position.
	                if (objName.equals(OBJECT_ARRAYLIST)) {
	                  rtnList = (List)rtn;
	                  HashMap listMap = new HashMap();
	                  if (isUse.equals(ISUSE_TURE)) {
	                    if ((rtnList != null) && (rtnList.size() > 0)) {
	                      // Numbering starts at 1, so list element 0 becomes row 1L.
	                      for (int i = 0; i < rtnList.size(); i++) {
	                        listMap.put(new Long(i + 1), rtnList.get(i));
	                      }
	                      reqFuncModel.addDataSet(datasetName, listMap);
	                    }
	                  }
	                  // Each list element must be a HashMap, since it is cast before the output
	                  // renames are applied.
	                  if (isOut.equals(ISOUT_TURE))
	                  {
	                    HashMap transMap = new HashMap();
	                    if ((rtnList != null) && (rtnList.size() > 0)) {
	                      //将获取的参数重命名
	                      for (int i = 0; i < rtnList.size(); i++) {
	                        transMap = (HashMap)rtnList.get(i);
	                        transMap=(HashMap<String,Object>) HISUtil.repParms(reOutParamMap, transMap);
	                        listMap.put(new Long(i + 1), transMap);
	                      }
	                      respFuncModel.addDataSet(datasetName, listMap);
	                    } else if (rtnList.size() == 0) {
	                      respFuncModel.addDataSet(datasetName, listMap);
	                    }	                  
	                  }
	                }	        	       
                }
            }         
            LOGGER.debug("respFuncModel.getParamsMap()==="+respFuncModel.getParamsMap()+"\nrespFuncModel.getDataPackge()==="+respFuncModel.getDataPackge());
        }	
		// The status fields are inherited from the parent. type is "1" if any SELECT step found no
		// rows.
		return getResponse(resultMap,retCode,helpMsg,retErrMsg,null,respFuncModel, eventResponse, type);
	}
}
