/*
 * Holds one numbered step of a mapped function: the action to run, its input and output parameter
 * specs, the result-set name, the next step and three flag strings. Initializer creates one for
 * each mapping row whose FUNCNO differs from FUNCID, and files it in FMMItem's step map under the
 * integer value of the same STEPINDEX that is stored here in index. Except for resultDS, each
 * field is a plain string set from that row; a null column is stored as "" for every field but
 * index, actionid and actiontype.
 */
package cn.draridex.hisframework.cache;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 功能映射步骤缓存
 */
public class FMIStep implements Serializable
{
    /**
     * Kept as text, while the step map key is Integer.valueOf of this same value, so a non-numeric
     * index makes loading fail.
     */
    private String index;            // 功能步骤索引
    private String actiontype;       // 活动类型
    private String actionid;         // 活动ID
    private String nextStep;         // 下一步骤
    private String datasetname;      // 结果集名称
    private String inparams;         // 入参
    private String outparams;        // 出参
    private HashMap resultDS;        // 结果集
    /**
     * Initializer stores "" for a null ISUSE, ISIN or ISOUT column, so after loading these three
     * flags are never null.
     */
    private String isUse;            // 是否使用该活动
    private String isIn;             // 是否使用datamodel里的inparams
    private String isOut;            // 是否使用datamodel里的outparams

    public String getIndex()
    {
        return index;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }

    public void setActiontype(String actiontype)
    {
        this.actiontype = actiontype;
    }

    public String getActiontype()
    {
        return actiontype;
    }

    public String getNextStep()
    {
        return nextStep;
    }

    public void setNextStep(String nextStep)
    {
        this.nextStep = nextStep;
    }

    /**
     * @param actionid the actionid to set
     */
    public void setActionid(String actionid)
    {
        this.actionid = actionid;
    }

    /**
     * @return the actionid
     */
    public String getActionid()
    {
        return actionid;
    }
    
    public void setDatasetname(String datasetname)
    {
        this.datasetname = datasetname;
    }
    
    public String getDatasetname()
    {
        return datasetname;
    }
    
    public HashMap getResultDS()
    {
        return resultDS;
    }
    
    public void setResultDS(HashMap resultDS)
    {
        this.resultDS = resultDS;
    }
    
    public String getINPARAMS()
    {
        return inparams;
    }
    
    public void setINPARAMS(String inparams)
    {
        this.inparams = inparams;
    }
    
    public String getOUTPARAMS()
    {
        return outparams;
    }
    
    public void setOUTPARAMS(String outparams)
    {
        this.outparams = outparams;
    }

	public String getIsUse() {
		return isUse;
	}

	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}

	public String getIsIn() {
		return isIn;
	}

	public void setIsIn(String isIn) {
		this.isIn = isIn;
	}

	public String getIsOut() {
		return isOut;
	}

	public void setIsOut(String isout) {
		this.isOut = isout ;
	}
	
}
