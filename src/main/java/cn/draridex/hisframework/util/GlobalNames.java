/*
 * Holds process-wide settings and shared string keys as public static fields, so all readers share
 * one copy. Non-final fields such as the log switches, query limits and timeouts can be reassigned
 * at runtime, and any change is seen by every later reader. Final fields hold fixed header keys,
 * action type names and thread naming text.
 */
package cn.draridex.hisframework.util;

import java.io.Serializable;
import java.util.HashSet;

public class GlobalNames implements Serializable {
	/**
	 * These four log fields start as null until something assigns them.
	 */
	public static String logSystemInfo;

	public static String logSystemError;

	public static String logAllSendData;

	public static String logAllRecvData;


	/**
	 * Stays null until assigned, so readers must check for null before using it.
	 */
	public static HashSet notLogFuncIDSet = null;
	/*平台服务指令*/
	public static boolean DependentOnPlatform = false;
	public static String PlatformURL = "";

	/*日志开关*/
	public static boolean LOGDATAENABLE = false;
	public static boolean LOGSQLENABLE = true;

	/*查询策略*/
	public static int PermitMaxRecCount = 200;
	public static int PermitMaxPageSize = 100;
	public static String APPSERVERNAME="weblogic";
	public static String APPSERVERURL="t3://localhost:7001";

	public static String SERVICE_COMPONENT_WEB = "web";
	public static String DEFAULT_CHARSET = "GBK";
	/**
	 * Fields declared static final with a literal value are compile-time constants copied into the
	 * classes that read them, so editing one means those classes must be rebuilt as well.
	 */
	public static final int WAIT_TIMEUNIT = 1000;
	public static final String THREAD_POOL_NAME = "监听主线程";
	public static final String THREAD_SUBNAMESTRING = "线程#";
	public static int THREAD_TIMEOUT = 30;

	public static final int MSG_HEAD_SIZE = 50;

	public static final String HEAD_ACK_OK = "HEAD_ACK_OK";
	public static final String HEAD_ACK_RESEND = "HEAD_ACK_RESEND";
	public static final String HEAD_BDY_LEN = "HEAD_BDY_LEN";
	public static final String CLIENTTYPE = "CLIENTTYPE";
	public static final String CLIENT_TYPE_HIS = "HIS";
	public static final String FUNCNO = "FUNCNO";

	public static final String ACTIONTYPE_SERVICE = "SERVICE";
	public static final String ACTIONTYPE_SELECT = "SELECT";
	public static final String ACTIONTYPE_INSERT = "INSERT";
	public static final String ACTIONTYPE_UPDATE = "UPDATE";
	public static final String ACTIONTYPE_DELETE = "DELETE";
	public static final String ACTIONTYPE_PROCEDURE = "PROCEDURE";
	/**
	 * Starts as an array with one empty-string element, so its length is 1, not 0.
	 */
	public static String[] FACADE_LIST = new String[] { "" };

	public static String FHZ = "FHZ";
	public static String MSG = "MSG";
	public static String HELPMSG = "HELPMSG";
	public static String HELPMSG_DEFAULT_VALUE = "发生错误！请联系系统管理员!";

	public static String PROCESS_SUCCESS_MSG = "执行成功！";
	/**
	 * The success, fail and two flag values are the strings "1" and "0", so compare them with
	 * equals rather than as numbers.
	 */
	public static String PROCESS_SUCCESS_VALUE = "1";
	public static String PROCESS_FAIL_VALUE = "0";
	public static String YXBZ = "1";
	public static String WXBZ = "0";
	public static boolean DEBUG_OUTPUT_FLAG = true;
	public static String GSCOMP3 = "***";
	public static String GSCOMP2 = "@@";

	/**
	 * From here on, most keys hold their own field name as their value; for example, QUERYSQL is
	 * "QUERYSQL".
	 */
	public static String INSERTSQL = "INSERTSQL";
	public static String DELETESQL = "DELETESQL";
	public static String UPDATESQL = "UPDATESQL";
	public static String QUERYSQL = "QUERYSQL";

	public static String INSERTCOL = "INSERTCOL";
	public static String DELETECOL = "DELETECOL";
	public static String UPDATECOL = "UPDATECOL";
	public static String UPDATECOLW = "UPDATECOLW";
	public static String INSERTCOLTYPE = "INSERTCOLTYPE";
	public static String DELETECOLTYPE = "DELETECOLTYPE";
	public static String UPDATECOLTYPE = "UPDATECOLTYPE";
	public static String UPDATECOLWTYPE = "UPDATECOLWTYPE";
	public static String COLSTR = "COLSTR";
	public static String DATASETNAME = "DATASETNAME";
	public static String COLUMN_SEPARATOR = ",";

	public static String PROCNAME = "PROCNAME";
	public static String PROCID = "PROCID";
	public static String INPARAM = "INPARAM";
	public static String OUTPARAM = "OUTPARAM";
	public static String PARAMDSNAME = "PARAMDSNAME";
	public static String RESULTDSNAME = "RESULTDSNAME";

	public static String EXCEPTION_MSG_SEPARATOR = "\n";

	public static String INITIALIZER = "INITIALIZER";

	public static String SESSIONID = "SESSIONID";


	public static String PROCESS_UNITE_ID="PROCESS_UNITE_ID";
	public static String HIS_FUNCTION_ID = "FN";
	public static String HIS_FUNCTION_LOGIN="1";
	public static String HIS_FUNCTION_STEP_INDEX="STEP_INDEX";
	public static String HIS_FUNCTION_STEP_TYPE="STEP_TYPE";
	public static String IS_FIRST_REQUEST="IS_FIRST_REQUEST";
	public static String HIS_FUNCTION_SUBSEQUENTSTEPSDEF="SUBSEQUENTSTEPSDEF";
	public static String HAS_NEXT_REQUEST="HAS_NEXT_REQUEST";

	/**
	 * This is a relative path, so if it is opened as a file it resolves against the process
	 * working directory.
	 */
	public static String CURRENT_CERT_FILE_PATH = "certs";

	public static String SERVER_KEY = "ServerKey.key";

	public static String SERVER_CERT = "ServerCert.der";

	/**
	 * The four codes cover each pair of '0'/'1' digits; going by the names, the first digit marks
	 * client certificates and the second marks server certificates.
	 */
	public static String NORMAL_FUNCTION = "00";

	public static String CLIENT_CERT_FUNCTION = "10";

	public static String SERVER_CERT_FUNCTION = "01";

	public static String BOTH_CERT_FUNCTION = "11";

}
