/*
 * Groups the steps of one function ID; the TreeMap orders them by ascending integer step index,
 * and getFmFunStep returns that live map, which Initializer fills in place.
 */
package cn.draridex.hisframework.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能面板单个功能项缓存
 * 
 */
public class FMMItem implements Serializable
{
    private String FUNCID = null;
    private TreeMap<Integer, Object> fmFunStep;

    public FMMItem(String funcid)
    {
        this.FUNCID = funcid;
        fmFunStep = new TreeMap<Integer, Object>();
    }

    public String getFUNCID()
    {
        return FUNCID;
    }

    public Map<Integer, Object> getFmFunStep()
    {
        return fmFunStep;
    }
}
