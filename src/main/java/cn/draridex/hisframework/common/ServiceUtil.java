/*
 * Converts parameter text between the GlobalNames.GSCOMP2 and GSCOMP3 separators and the single
 * control characters 0x02 and 0x03, and splits or joins lists on those separators. transInParam
 * turns each separator into its control character and transOutParam turns each control character
 * back. detachInparam splits a string on GSCOMP2, and combineOutparam joins a list with GSCOMP2,
 * using GSCOMP3 inside nested lists. None of the methods keeps state between calls.
 */
package cn.draridex.hisframework.common;

import cn.draridex.hisframework.util.GlobalNames;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共方法类
 */
public class ServiceUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUtil.class);
    
    /**
     * 将param中的两种分隔符分别替换为给定的分隔符
     */
    public String transParam(String param, String srcSeparator1, String srcSeparator2, String substSeparator1, String substSeparator2,int srcSep1Length,int srcSep2Length)
    {
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            LOGGER.debug("before transfer: param=" + param);
        }
        StringBuffer sbParam = new StringBuffer(param);
        
        // replace srcSeparator1 with substSeparator1
        int pos = sbParam.indexOf(srcSeparator1);
        // Each search restarts at the front, so every occurrence is replaced; the substitute must
        // not contain the source separator and the source must not be empty, or the loop never
        // ends.
        while (pos >= 0)
        {
            // Exactly srcSep1Length characters are removed, so it should equal the length of
            // srcSeparator1; for example, with source "||", length 2 and substitute ";", "a||b"
            // becomes "a;b".
            sbParam.replace(pos, pos + srcSep1Length, substSeparator1);
            pos = sbParam.indexOf(srcSeparator1);
        }
        
        // replace srcSeparator2 with substSeparator2
        pos = sbParam.indexOf(srcSeparator2);
        while (pos >= 0)
        {
            sbParam.replace(pos, pos + srcSep2Length, substSeparator2);
            pos = sbParam.indexOf(srcSeparator2);
        }
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            LOGGER.debug("after transfer: param=" + sbParam.toString());
        }
        return sbParam.toString();
    }
    
    /**
     * 将特殊字符替换
     * @param inParam String
     * @return String
     */
    public String transInParam(String inParam)
    {
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            LOGGER.debug("before transfer: inParam=" + inParam);
        }
        StringBuffer sbInParam = new StringBuffer(inParam);
        char ch2 = 0x02;
        char ch3 = 0x03;
        
        // replace GSCOMP2 with ch2
        int pos = sbInParam.indexOf(GlobalNames.GSCOMP2);
        while (pos >= 0)
        {
            // Two characters are removed at each match, which covers all of GSCOMP2 only when that
            // constant is two characters long.
            sbInParam.replace(pos, pos + 2, Character.toString(ch2));
            pos = sbInParam.indexOf(GlobalNames.GSCOMP2);
        }

        // replace GSCOMP3 with ch3
        pos = sbInParam.indexOf(GlobalNames.GSCOMP3);
        while (pos >= 0)
        {
            // Likewise three characters here for GSCOMP3.
            sbInParam.replace(pos, pos + 3, Character.toString(ch3));
            pos = sbInParam.indexOf(GlobalNames.GSCOMP3);
        }
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            LOGGER.debug("after transfer: inParam=" + sbInParam.toString());
        }
        return sbInParam.toString();
    }
    
    /**
     * 将outParam中的特殊字符转换为各组件识别的字符
     * @param outParam String
     * @return sbOutParam.toString()
     */
    public String transOutParam(String outParam)
    {
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            System.out.println("before transfer: outParam=" + outParam);
        }
        StringBuffer sbOutParam = new StringBuffer(outParam);
        char ch2 = 0x02;
        char ch3 = 0x03;
        
        // replace ch2 with GSCOMP2
        int pos = -1;
        // Runs the reverse of transInParam: each 0x02 becomes GSCOMP2, then each 0x03 becomes
        // GSCOMP3.
        pos = sbOutParam.indexOf(Character.toString(ch2));
        while (pos >= 0)
        {
            sbOutParam.replace(pos, pos + 1, GlobalNames.GSCOMP2);
            pos = sbOutParam.indexOf(Character.toString(ch2));
        }

        // replace ch3 with GSCOMP3
        pos = sbOutParam.indexOf(Character.toString(ch3));
        while (pos >= 0)
        {
            sbOutParam.replace(pos, pos + 1, GlobalNames.GSCOMP3);
            pos = sbOutParam.indexOf(Character.toString(ch3));
        }
        if (GlobalNames.DEBUG_OUTPUT_FLAG)
        {
            LOGGER.debug("after transfer: outParam=" + sbOutParam.toString());
        }
        return sbOutParam.toString();
    }
    
    /**
     * 将字符分成数组
     * @param inParam String
     * @return ArrayList
     */
    public ArrayList detachInparam(String inParam)
    {
        // Null or whitespace-only input gives null rather than an empty list.
        if (inParam == null || inParam.trim().length() == 0)
        {
            return null;
        }
        ArrayList array = new ArrayList();
        ArrayList innerArray = null;
        LOGGER.debug("before transfer: inParam=" + inParam);
        String tmpStr2 = inParam;
        String tmpStr3 = null;
        String params = null;
        String innerParam = null;
        int pos2 = tmpStr2.indexOf(GlobalNames.GSCOMP2);
        int pos3 = -1;
        // Each pass adds the text before the next GSCOMP2 as a String and drops the separator, so
        // adjacent separators give empty strings.
        while (pos2 >= 0)
        {
            params = tmpStr2.substring(0, pos2);
            if (pos3 >= 0)
            {
                array.add(innerArray);
            }
            else
            {
                array.add(params);
            }
            tmpStr2 = tmpStr2.substring(pos2 + GlobalNames.GSCOMP2.length());
            pos2 = tmpStr2.indexOf(GlobalNames.GSCOMP2);
        }
        // The remainder is always added, so a trailing separator yields a final empty string:
        // writing S for GSCOMP2, "aSbS" gives ["a", "b", ""], and input with no separator gives a
        // one-element list.
        array.add(tmpStr2);
        LOGGER.debug("after transfer: inParam=" + array);
        return array;
    }
    
    /**
     * 将数组组装成字符串
     * @param outParam  数组对象
     * @return  组装成字符串
     */
    public String combineOutparam(ArrayList outParam)
    {
        // A null or empty list gives null, not an empty string.
        if (outParam == null || outParam.size() == 0)
        {
            return null;
        }
        String outStr = null;
        StringBuffer sb = new StringBuffer();
        LOGGER.debug("before transfer: outParam=" + outParam);
        int size = outParam.size();
        int innerSize = 0;
        Object obj = null;
        ArrayList array = null;
        for (int i = 0; i < size; i++)
        {
            obj = outParam.get(i);
            // Plain elements are written as text, followed by GSCOMP2 unless they are last.
            if (!(obj instanceof ArrayList))
            {
                if (i < size - 1)
                {
                    sb.append(obj).append(GlobalNames.GSCOMP2);
                }
                else
                {
                    sb.append(obj);
                }
            }
            else
            {
                array = (ArrayList) obj;
                innerSize = array.size();
                // An empty nested list writes nothing, not even its GSCOMP2: writing S2 and S3 for
                // the separators, [a, [], b] gives aS2b and [a, [x, y]] gives aS2xS3y, but [a, []]
                // gives aS2 because the separator after a was already written.
                if (innerSize > 0)
                {
                    for (int j = 0; j < innerSize; j++)
                    {
                        if (j < innerSize - 1)
                        {
                            sb.append(array.get(j)).append(GlobalNames.GSCOMP3);
                        }
                        else
                        {
                            sb.append(array.get(j));
                        }
                    }
                    if (i < size - 1)
                    {
                        sb.append(GlobalNames.GSCOMP2);
                    }
                }
            }
        }
        outStr = sb.toString();
        LOGGER.debug("after transfer: outParam=" + outStr);
        return outStr;
    }
    
    /**
     * 将数组组装成字符串
     * @param array  数组对象
     * @return  组装成字符串
     */
    public String concatWithGscomp3(ArrayList array)
    {
        // A null array throws; an empty one returns the empty string, and null elements appear as
        // the text null.
        int size = array.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++)
        {
            if (i < size - 1)
            {
                sb.append(array.get(i)).append(GlobalNames.GSCOMP3);
            }
            else
            {
                sb.append(array.get(i));
            }
        }
        return sb.toString();
    }
    
    /**
     * 将数组组装成字符串
     * @param array  数组对象
     * @return  组装成字符串
     */
    public String concatWithGscomp3(Object[] array)
    {
        // Same joining as the ArrayList form; for example {1, 2} gives 1, then GSCOMP3, then 2.
        int size = array.length;
        String str = "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++)
        {
            if (i < size - 1)
            {
                sb.append(array[i]).append(GlobalNames.GSCOMP3);
            }
            else
            {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
    
    
}
