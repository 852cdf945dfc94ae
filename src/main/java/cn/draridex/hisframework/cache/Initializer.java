/*
 * Loads the function-mapping table through the commDAO bean and builds a map from function number
 * to FMMapping, each holding one FMMItem per function ID with its ordered FMIStep entries. init
 * reads every row into a new map and only then replaces fmMap, so a failure part way leaves the
 * earlier map in getFMMap. clear drops the context and both caches, after which getFMMap and
 * getObjCache hand out fresh empty maps.
 */
package cn.draridex.hisframework.cache;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.his.IHisInitializer;
import cn.draridex.hisframework.util.GlobalNames;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能映射表数据加入缓存
 */
public class Initializer implements IHisInitializer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(Initializer.class);
	private ServletContext sc = null;
	// 功能映射缓存
	private HashMap<String, Object> fmMap = null;
	// HashMap对象缓存
	private HashMap objCache = null;

	public Initializer()
	{
	}

	public Initializer(ServletContext sc)
	{
		this.sc = sc;
	}

	public HashMap getFMMap()
	{
		// Created lazily so callers get an empty map, never null, before init succeeds or after
		// clear.
		if (fmMap == null)
		{
			fmMap = new HashMap<String, Object>();
		}
		return fmMap;
	}

	public HashMap getObjCache()
	{
		if (objCache == null)
		{
			objCache = new HashMap();
		}
		return objCache;
	}

	public void init()
	{
		try
		{
			LOGGER.info("begin his system initialize....");
			IDAO commDAO = (IDAO) Util.getBean("commDAO");
			Map<String, String> paramsMap = new HashMap<String, String>(1);
			List<Map<String, Object>> list = commDAO.select("HISAPP.HISFMMAPPING_Q", paramsMap);

			// Filled apart and put in place only once every row has loaded.
			HashMap<String, Object> loaded = new HashMap<String, Object>();
			FMMItem item = null;
			FMMapping fm = null;
			boolean newItem = false;
			// Rows must arrive grouped by FUNCNO and, within it, by FUNCID: fm and item are
			// replaced only when the key changes, so a FUNCNO seen again later would attach its
			// rows to whichever mapping was built last.
			for (Map<String, Object> map : list)
			{
				if (item == null)
				{
					newItem = true;
				}
				else if (!item.getFUNCID().equalsIgnoreCase(map.get("FUNCID").toString()))
				{
					newItem = true;
				}
				if (!loaded.containsKey(map.get("FUNCNO").toString()))
				{
					fm = new FMMapping();
					newItem = true;
				}
				if (newItem)
				{
					item = new FMMItem(map.get("FUNCID").toString());
					fm.getFmItem().put(map.get("FUNCID").toString(), item);
					newItem = false;
				}
				// The row whose FUNCNO equals FUNCID is the function's header and fills the
				// mapping itself; every other row is a step. Example: rows (A,A), (A,B,step 1),
				// (A,B,step 2) give mapping A with its own action, an empty item A, and item B
				// holding steps 1 and 2.
				if (map.get("FUNCNO").toString().equals(map.get("FUNCID").toString()))
				{
					fm.setACTIONTYPE(map.get("ACTIONTYPE").toString());
					fm.setACTIONID(map.get("ACTIONID").toString());
					fm.setINPARAMS(map.get("INPARAMS") == null ? "" : map.get("INPARAMS").toString());
					fm.setOUTPARAMS(map.get("OUTPARAMS") == null ? "" : map.get("OUTPARAMS").toString());
					fm.setDATASETNAME(map.get("DATASETNAME") == null ? "" : map.get("DATASETNAME").toString());
				}
				if (!map.get("FUNCNO").toString().equals(map.get("FUNCID").toString()))
				{
					FMIStep step = new FMIStep();
					step.setIndex(map.get("STEPINDEX").toString());
					step.setActionid(map.get("ACTIONID").toString());
					step.setActiontype(map.get("ACTIONTYPE").toString());
					step.setINPARAMS(map.get("INPARAMS") == null ? "" : map.get("INPARAMS").toString());
					step.setOUTPARAMS(map.get("OUTPARAMS") == null ? "" : map.get("OUTPARAMS").toString());
					step.setDatasetname(map.get("DATASETNAME") == null ? "" : map.get("DATASETNAME").toString());
					step.setNextStep(map.get("NEXTSTEP") == null ? "" : map.get("NEXTSTEP").toString());
					step.setIsUse(map.get("ISUSE") == null ? "" : map.get("ISUSE").toString());
					step.setIsIn(map.get("ISIN") == null ? "" : map.get("ISIN").toString());
					step.setIsOut(map.get("ISOUT") == null ? "" : map.get("ISOUT").toString());
					// A repeated STEPINDEX under one item replaces the earlier step; a non-numeric
					// one throws and aborts the whole load.
					item.getFmFunStep().put(Integer.valueOf(map.get("STEPINDEX").toString()), step);
					fm.setIsFun(true);
				}
				if (!loaded.containsKey(map.get("FUNCNO").toString()))
				{
					loaded.put(map.get("FUNCNO").toString(), fm);
				}
			}
			fmMap = loaded;
			LOGGER.info("his system initialized.");
		}
		catch (Exception e)
		{
			// The mapping loaded before stays in place.
			LOGGER.error("系统初始化时出错：" + GlobalNames.EXCEPTION_MSG_SEPARATOR + e.toString());
		}
	}

	public void clear()
	{
		sc = null;
		objCache = null;
		fmMap = null;
	}
}
