/*
 * Runs one configured select and publishes its rows as a named dataset. Input parameter keys are
 * renamed through one mapping before the DAO call, each returned row's keys are renamed through a
 * second mapping, and the rows are then attached to the response model.
 */
package cn.draridex.hisframework.service.query;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.hisframework.service.BaseService;
import cn.draridex.hisframework.util.HISUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryService extends BaseService {
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryService.class);
	@Autowired
	private IDAO commDAO;

	public void query(String ActionID, String dataSetName,
			HashMap retInMap, HashMap retOutMap,HashMap paramDefMap, FuncModel respFuncModel)
			throws Exception {

		HashMap rowsMap = new HashMap();
		long startTime = System.currentTimeMillis();
		// The parameter reference is reassigned, so the caller's paramDefMap is left untouched
		// whenever repParms builds a renamed copy.
		paramDefMap = (HashMap) HISUtil.repParms(retInMap, paramDefMap);
		int rowNum = 0;
		List list = this.commDAO.select(ActionID, paramDefMap);
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Map map = (Map) ite.next();
			map = HISUtil.repParms(retOutMap, map);
			// Rows are keyed 1, 2, 3 and so on in DAO order, and an empty result still adds an
			// empty dataset under dataSetName.
			rowsMap.put(new Long(++rowNum), map);
		}
		respFuncModel.addDataSet(dataSetName, rowsMap);
		LOGGER.info("SQLUtil.executeQuery(conn,querySql,null,colNames) time ======="
				+ (System.currentTimeMillis() - startTime));
	}

}
