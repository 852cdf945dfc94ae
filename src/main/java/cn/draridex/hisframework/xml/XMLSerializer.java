/*
 * Builds the reply XML as text from a FuncModel by string concatenation: a fixed prolog and Head,
 * then FuctionInfo and Output holding ReturnParams and DataPackage, all inside HNBridge. serialize
 * walks the model's parameter map and its nested data-package maps. The makeElement overloads wrap
 * each piece in tags, and transEntityReference escapes values. The layout matches what XMLParser
 * reads for an Output: ReturnParam with RPName and RPValue, and DataSet, Row and Col with DSName,
 * RowID, ColName and ColValue, names it compares ignoring case.
 */
package cn.draridex.hisframework.xml;

import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.hisframework.util.GlobalNames;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLSerializer {
    private String pi = "<?xml version=\"1.0\"?>";
    private String head = "<Head><Version>1.0</Version></Head>";
    /**
     * 
     * 对'&'、'<'、'>'、'"'进行实体转义
     * @param plainValue 需要转义的Object对象
     * @return StringBuffer 返回处理后的StringBuffer对象
     */
    private StringBuffer transEntityReference(Object plainValue) {
        // 由于参数可能为空，因此先进行String对象的动态化处理
        StringBuffer sb = new StringBuffer((plainValue == null ? "" : plainValue.toString()));
        // 其他的实体定义的转义需要在此行代码的下面配置相应的代码
        int index = -1;
        // '&' goes first and each search for it starts past the last replacement; the others restart
        // from the start, which terminates because no replacement holds its character. For
        // example, "a<b>&" becomes "a&lt;b&gt;&amp;".
        for (index = sb.indexOf("&"); index >= 0; index = sb.indexOf("&", index + 1)) {
            sb.replace(index, 1 + index, "&amp;");
        }
        for (index = sb.indexOf("<"); index >= 0; index = sb.indexOf("<")) {
            sb.replace(index, 1 + index, "&lt;");
        }
        for (index = sb.indexOf(">"); index >= 0; index = sb.indexOf(">")) {
            sb.replace(index, 1 + index, "&gt;");
        }
        for (index = sb.indexOf("\""); index >= 0; index = sb.indexOf("\"")) {
            sb.replace(index, 1 + index, "&quot;");
        }
        return sb;
    }

    /**
     * 构造XML元素
     * @param childElement - 子元素
     * @param elementName - 该元素的名称
     * @return 构造完成后的XML文本
     */
    private StringBuffer makeElement(Object childElement, Object elementName) {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(elementName).append(">");
        if (childElement != null) {
            sb.append(childElement);
        }
        return sb.append("</").append(elementName).append(">");
    }

    /**
     * 构造XML元素 
     * @param childElement - 子元素
     * @param elementName - 表示元素名称
     * @param firstAttrName - 属性名
     * @param firstAttrValue - 属性值
     * @return 构造完成后的XML文本
     */
    private StringBuffer makeElement(Object childElement, Object elementName, Object firstAttrName,
            Object firstAttrValue) {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(elementName).append(" ").append(firstAttrName).append("=\"").append(
                firstAttrValue).append("\" >");
        if (childElement != null) {
            sb.append(childElement);
        }
        return sb.append("</").append(elementName).append(">");
    }

    /**
     * 构造带属性的空XML元素，如<ReturnParam RPName="" RPValue="" />
     * 
     * @param elementName - 表示元素名称
     * @param firstAttrName - 属性名
     * @param firstAttrValue - 属性值
     * @param secondAttrName - 属性名
     * @param secondAttrValue - 属性值
     * @return 构造完成后的XML文本
     */
    private StringBuffer makeElement(String elementName, Object firstAttrName, Object firstAttrValue,
            Object secondAttrName, Object secondAttrValue) {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(elementName);
        if (firstAttrName != null) {
            sb.append(" ").append(firstAttrName).append("=\"").append(firstAttrValue == null ? "" : firstAttrValue)
                    .append("\"");
        }
        if (secondAttrName != null) {
            sb.append(" ").append(secondAttrName).append("=\"").append(secondAttrValue == null ? "" : secondAttrValue)
                    .append("\"");
        }
        return sb.append(" />");
    }

    /**
     * 
     * 构造输出的XML文件
     * @param outputFuncModel FuncModel对象，里面包含输出的结果
     * @return String - 构造得到的XML文件
     */
    public String serialize(FuncModel outputFuncModel) {
        StringBuffer docSB = new StringBuffer().append(pi).append("<HNBridge>").append(head);

        // 得到输出数据包、返回参数对象Map及会话ID
        HashMap datapackage = outputFuncModel.getDataPackge();

        HashMap paramsMap = outputFuncModel.getParamsMap();
        // The session ID is added under GlobalNames.SESSIONID to the map that getParamsMap
        // returns, so the normal branch writes it as an ordinary ReturnParam.
        paramsMap.put(GlobalNames.SESSIONID, outputFuncModel.getSessionID());
        
        // 得到错误提示信息
        String errMsg = outputFuncModel.getErrMsg();
        String helpMsg = outputFuncModel.getHelpMsg();
        
        Object name = null;
        Object value = null;
        StringBuffer paramSB = new StringBuffer();
        StringBuffer paramsSB = new StringBuffer();
        StringBuffer dpSB = new StringBuffer();

        // 返回值控制
        if (paramsMap.isEmpty()
                || (paramsMap.get("FHZ") == null || paramsMap.get("FHZ").toString().trim().length() == 0)) {
            // 没有返回值FHZ时，返回-1及错误信息
            paramSB.append(makeElement("ReturnParam", "RPName", "FHZ", "RPValue", "-1"));
            
            // A missing or blank FHZ replaces every other parameter, including the session ID,
            // with just FHZ=-1, MSG and HELPMSG. The default texts are used only when the model's
            // own messages are null or blank.
            if (errMsg == null || errMsg.trim().length() == 0) {
                errMsg = "不能与应用服务器通讯，可能的原因是应用服务器未启动或已关闭、系统连接超时或业务逻辑出错！\r\n"
                        + "如果是应用服务器未启动或已关闭，需在应用服务器启动后重新启动前置服务!";
            }
            // The message texts are escaped; the fixed names are not.
            paramSB.append(makeElement("ReturnParam", "RPName", "MSG", "RPValue", transEntityReference(errMsg)));
            // 取得helpMsg信息
            if (helpMsg == null || helpMsg.trim().length() == 0) {
                helpMsg = "发生错误!请联系系统管理员";
            }
            paramSB.append(makeElement("ReturnParam", "RPName", "HELPMSG", "RPValue", transEntityReference(helpMsg)));
            paramsSB.append(makeElement(paramSB,"ReturnParams"));
        } else {
        	// ReturnParam节点
            Iterator it = paramsMap.entrySet().iterator();
            Map.Entry entry = null;
            while (it.hasNext()) {
                entry = (Map.Entry) it.next();
                name = entry.getKey();
                value = entry.getValue();
                // Only the value is escaped; the key goes into RPName through its toString.
                paramSB.append(makeElement("ReturnParam", "RPName", name, "RPValue",  transEntityReference(value)));
            }
            paramsSB.append(makeElement(paramSB,"ReturnParams"));
        	
        }

        // 数据包转换
        if (datapackage.isEmpty()) {
        	 // An empty map still yields an empty DataPackage element, so the Output always
        	 // carries one.
        	 dpSB.append(makeElement(null,"DataPackage")); 
        } else {
        	// <DataSet>节点
            Iterator dsIter = datapackage.entrySet().iterator();
            Iterator rowIter = null;
            Iterator fieldIter = null;
            Map.Entry dsEntry = null;
            Map.Entry rowEntry = null;
            Map.Entry fieldEntry = null;
            HashMap dsMap = null;
            HashMap rowMap = null;
            // These buffers are reused across iterations and cleared after each use; without the
            // delete calls, each row would repeat the earlier rows' columns, and each set the
            // earlier sets' rows.
            StringBuffer fieldsSB = new StringBuffer();
            StringBuffer rowsSB = new StringBuffer();
            StringBuffer dsSB = new StringBuffer();

            while (dsIter.hasNext()) {
                // 行集Map
                dsEntry = (Map.Entry) dsIter.next();
                // Each data-set value must be a HashMap of rows and each row a HashMap of column
                // name to value, the shape XMLParser builds; any other type throws
                // ClassCastException.
                dsMap = (HashMap) dsEntry.getValue();
                // <Row>节点
                rowIter = dsMap.entrySet().iterator();
                while (rowIter.hasNext()) {
                    // 字段Map
                    rowEntry = (Map.Entry) rowIter.next();
                    rowMap = (HashMap) rowEntry.getValue();
                    // <Col>节点
                    fieldIter = rowMap.entrySet().iterator();
                    while (fieldIter.hasNext()) {
                        // 列名和列值的键值对
                        fieldEntry = (Map.Entry) fieldIter.next();
                        // <Col>节点
                        fieldsSB.append(makeElement("Col", "ColName", fieldEntry.getKey(), "ColValue", transEntityReference(fieldEntry.getValue())));
                    }//end while fieldIter
                    // RowID here and DSName below are map keys written through toString without
                    // escaping, unlike column values.
                    rowsSB.append(makeElement(fieldsSB,"Row","RowID",rowEntry.getKey()));
                    fieldsSB.delete(0, fieldsSB.length());
                }//end while rowIter
                dsSB.append(makeElement(rowsSB,"DataSet","DSName",dsEntry.getKey()));
                rowsSB.delete(0, rowsSB.length());
            }//end while dsIter
            dpSB.append(makeElement(dsSB,"DataPackage"));
        } 
        // The data package follows ReturnParams inside Output.
        paramsSB.append(dpSB);

        // 最终数据
        docSB.append(makeElement(makeElement(paramsSB,"Output"),"FuctionInfo")).append("</HNBridge>");
       
        return docSB.toString();
    }
}
