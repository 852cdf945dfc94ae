package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.framework.web.his.IHisInitializer;

/**
 * Stand-in for the framework's interface of a HIS request processor, which the host hands each
 * request to.
 */
public interface IHisProcessor {

	String REQU_CHARACTER_ENCODING = "UTF-8";
	String RESP_CHARACTER_ENCODING = "UTF-8";
	String COMPRESS_CHARACTER_ENCODING = "UTF-8";

	IHisInitializer hisInit() throws AppException;

	FuncModel processModel(IHisInitializer hisInitializer, FuncModel funcModel) throws AppException;

	void handle(IDTO dto) throws AppException;

	IOperator getUserInfo(String yybh, String userId, String pw) throws AppException;
}
