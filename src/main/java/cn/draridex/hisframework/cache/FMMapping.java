/*
 * Describes one function number: its own action, parameters and dataset, taken from the row whose
 * FUNCNO equals FUNCID, and an FMMItem for each FUNCID under it, kept sorted by the TreeMap
 * fmItem.
 */
package cn.draridex.hisframework.cache;

import java.util.Map;
import java.util.TreeMap;

/**
 * 功能面板整体缓存
 */
public class FMMapping
{
    private String ACTIONTYPE;
    private String ACTIONID;
    private String DATASETNAME;
    private String INPARAMS;
    private String OUTPARAMS;
    /**
     * Initializer sets this true as soon as any step row is added under this function number; it
     * stays false when only the header row exists.
     */
    private boolean isFun = false;
    private TreeMap<String, Object> fmItem;

    public FMMapping()
    {
        fmItem = new TreeMap<String, Object>();
    }

    public String getACTIONTYPE()
    {
        return ACTIONTYPE;
    }

    public void setACTIONTYPE(String actiontype)
    {
        ACTIONTYPE = actiontype;
    }

    public String getACTIONID()
    {
        return ACTIONID;
    }

    public void setACTIONID(String actionid)
    {
        ACTIONID = actionid;
    }

    public boolean getIsFun()
    {
        return isFun;
    }

    public String getDATASETNAME()
    {
        return DATASETNAME;
    }
    
    public void setDATASETNAME(String datasetName)
    {
        DATASETNAME = datasetName;
    }
    
    public void setIsFun(boolean isFun)
    {
        this.isFun = isFun;
    }

    public String getINPARAMS()
    {
        return INPARAMS;
    }
    
    public void setINPARAMS(String inparams)
    {
        INPARAMS = inparams;
    }
    
    public String getOUTPARAMS()
    {
        return OUTPARAMS;
    }
    
    public void setOUTPARAMS(String outparams)
    {
        OUTPARAMS = outparams;
    }
    
    public Map<String, Object> getFmItem()
    {
        // Hands out the live map, so callers that add items change this mapping.
        return fmItem;
    }
}
