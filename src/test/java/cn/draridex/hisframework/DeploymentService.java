package cn.draridex.hisframework;

import cn.draridex.framework.comm.iface.IDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * A deployment's service bean, as SERVICE steps call it.
 */
@Service("deploymentService")
public class DeploymentService {

	/** The sum of PRICE over the rows of the step's data set, 0 without one. */
	public HashMap<String, Object> total(IDTO dto) {
		int total = 0;
		Map<String, Map<String, Object>> rows = (Map) dto.getValue((String) dto.getValue("datasetName"));
		if (rows != null) {
			for (Map<String, Object> row : rows.values()) {
				total += Integer.parseInt((String) row.get("PRICE"));
			}
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("TOTAL", String.valueOf(total));
		return result;
	}

	/** One row a word of the WORDS param. */
	public ArrayList<HashMap<String, Object>> rows(IDTO dto) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String word : ((String) dto.getValue("WORDS")).split(",")) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("WORD", word);
			rows.add(row);
		}
		return rows;
	}
}
