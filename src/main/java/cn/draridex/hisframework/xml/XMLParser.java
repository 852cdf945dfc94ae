/*
 * Turns an XML request or response string into a FuncModel by reading a data package of named data
 * sets, rows and columns, plus a list of named parameters. Each public entry first calls init,
 * which parses the text into doc and creates a fresh funcModel, and then fills that model from the
 * first Input or Output element. The data-package step must run before the parameter step, because
 * it stores ndInput or ndOutput, which the parameter step then searches. All calls share these
 * instance fields, so one instance must not serve two calls at once. Every failure is rewrapped as
 * AppException, so the message nests each inner exception's toString.
 */
package cn.draridex.hisframework.xml;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.web.his.FuncModel;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {
	private DocumentBuilderFactory	factory			= null;
	private DocumentBuilder		builder			= null;
	private Document			doc				= null;
	/**
	 * Replaced by init on every parse, so a model returned earlier is not changed by a later call.
	 */
	public FuncModel			funcModel;									// 得到了参数、命令、返回变量、和数据包
	
	/**
	 * Set by parseOutputDataPackage to the first Output element, or null when there is none, and
	 * read by parseRParams.
	 */
	private Node				ndOutput		= null;						// 输出参数
	/**
	 * Set by parseInputDataPackage to the first Input element, or null when there is none, and
	 * read by parseFParams.
	 */
	private Node				ndInput			= null;						// 输入参数

	/**
	 * 
	 * 解析输入的XML串，得到FuncModel对象。
	 * @param xmlStream XML格式的String对象
	 * @return FuncModel 返回FuncModel对象
	 * @throws Exception
	 */
	public FuncModel getInputFuncModel(String xmlStream) throws Exception {
		try {
			// Without an Input element, ndInput is null and the lookup on it in parseDataPackage
			// throws, so the call ends in AppException.
			init(xmlStream);
			// 解析输入数据包
			parseInputDataPackage();
			// 解析输入参数
			parseFParams();
			// This is the same object the public funcModel field now holds.
			return funcModel;
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 
	 * 解析输出的XML串，得到FuncModel对象。
	 * @param xmlStream XML格式的String对象
	 * @return FuncModel 返回FuncModel对象
	 * @throws Exception
	 */
	public FuncModel getOutputFuncModel(String xmlStream) throws Exception {
		try {
			// Without an Output element, ndOutput is null and parseDataPackage fails on it, so
			// nothing is returned.
			init(xmlStream);
			// 解析输出数据包
			parseOutputDataPackage();
			// 解析返回参数
			parseRParams();
			return funcModel;
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/***
	 * 解析输入流，并把输入流变成DocumentBuilder对象
	 * 
	 * @param xmlByteStream 输入流
	 * @throws Exception
	 */
	private void init(String xmlByteStream) throws Exception {
		try {
			// A null string throws NullPointerException here, which is rethrown as AppException.
			// Read as characters, so an encoding that the prolog declares does not decode it again.
			InputSource xmlstream =new InputSource(new StringReader(xmlByteStream));
			// A new factory and builder are made on every call; none is reused between parses.
			factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// 禁止加载外部实体和外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This Apache-specific feature stops fetching an external DTD even without validation;
			// a parser that lacks it throws ParserConfigurationException, which also ends in
			// AppException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors but rethrows fatal ones, so
			// only malformed XML stops the parse.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(xmlstream);
			doc.normalize();
			// The model is created only after a successful parse, so after a parse error the field
			// still holds the previous call's model.
			funcModel = new FuncModel();
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 解析数据包，输入、输出的数据包都可以用这个。不必有两份重复的代码。
	 */
	private HashMap parseDataPackage(Node putdata) throws Exception {
		// 变量定义
		String dsatt_dsname = null;
		// rowid, DSName, colName and colValue are declared outside the loops. A Row without rowID
		// takes its position (from 1), and a Col without colName or colValue gets null for it.
		Long row_rowid = new Long(0);
		String col_colname = null, col_colvalue = null, sName = null,colattr_name=null;
		Object sValue = null;
		Node ndDataPackage = null, ndDataSet = null, ndRow = null,ndCol = null, ndDataSetAttribute = null, ndRowAttribute = null, ndAttribute = null, ndColAttribute = null;
		NamedNodeMap attrdsatt = null, attr = null, attrCol = null;
		NodeList nlDataPackageList = null, nlDataSetList = null, nlRowsList = null, nlColList = null;
		HashMap datapackage = null, hmDataSet = null, hmColumns = null;

		try {
			// A null putdata throws NullPointerException here, which surfaces as AppException.
			nlDataPackageList = ((Element) putdata).getElementsByTagName("DataPackage");

			// 按dataPackage,dataSet,rows,col的层次结构来得到模型数据。
			if (nlDataPackageList.getLength() > 0) {
				ndDataPackage = nlDataPackageList.item(0);
				nlDataSetList = ((Element) ndDataPackage).getElementsByTagName("DataSet");
				datapackage = new HashMap();//数据包
				for (int j = 0; j < nlDataSetList.getLength(); j++) {
					ndDataSet = nlDataSetList.item(j);
					// 得到数据集的属性，即它的名字。
					attrdsatt = ndDataSet.getAttributes();
					for (int i1 = 0; i1 < attrdsatt.getLength(); i1++) {
						ndDataSetAttribute = attrdsatt.item(i1);
						sName = ndDataSetAttribute.getNodeName();
						// Names are trimmed and compared ignoring case, so "dsname" also matches.
						// A DataSet without this attribute keeps the name read for the previous
						// DataSet, or null if it is the first.
						if (sName.trim().equalsIgnoreCase("DSName"))
							dsatt_dsname = ndDataSetAttribute.getNodeValue();
					}
					// 开始得到所有的所有的行集
					nlRowsList = ((Element) ndDataSet).getElementsByTagName("Row");
					hmDataSet = new HashMap();//一个数据集
					for (int k = 0; k < nlRowsList.getLength(); k++) {
						ndRow = nlRowsList.item(k);
						// Example: three rows where only the second has rowID="7" get the keys 1,
						// 7 and 3.
						row_rowid = new Long(k + 1);
						// 得到每一行的属性
						attr = ndRow.getAttributes();
						for (int i = 0; i < attr.getLength(); i++) {
							ndAttribute = attr.item(i);
							sName = ndAttribute.getNodeName();
							if (sName.trim().equalsIgnoreCase("rowID"))
								row_rowid = new Long(ndAttribute.getNodeValue().trim());
						}
						// 开始得到每一行里面的每一个字段
						nlColList = ((Element) ndRow).getElementsByTagName("Col");
						hmColumns = new HashMap();
						for (int i = 0; i < nlColList.getLength(); i++) {
							ndCol = nlColList.item(i);
							attrCol = ndCol.getAttributes();
							for (int i2 = 0; i2 < attrCol.getLength(); i2++) {
								ndColAttribute = attrCol.item(i2);
								colattr_name = ndColAttribute.getNodeName();
								if (colattr_name.trim().equalsIgnoreCase("colName")) col_colname = ndColAttribute.getNodeValue();
								if (colattr_name.trim().equalsIgnoreCase("colValue")) col_colvalue = ndColAttribute.getNodeValue();
							}
							// 得到了一行里面的每一个字段之间的关系,以类似map的形式。
							hmColumns.put(col_colname, col_colvalue);
							// Reset so the next Col does not inherit this one's name or value.
							col_colname = null;
							col_colvalue = null;
						}
						hmDataSet.put(row_rowid, hmColumns); // 得到了每一行
					}
					// A later DataSet with the same name replaces the earlier one.
					datapackage.put(dsatt_dsname, hmDataSet);
				}
			   funcModel.setDataPackage(datapackage);//设置指定的数据包
			}
			return funcModel.getDataPackge();			 
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 解析输出数据包
	 */
	private HashMap parseOutputDataPackage() throws Exception {
		try {
			 NodeList nlOutputList= doc.getElementsByTagName("Output");
			 ndOutput=nlOutputList.item(0);
			return parseDataPackage(ndOutput);

		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 解析输入数据包
	 */
	private HashMap parseInputDataPackage() throws Exception {
		try {
			NodeList nlInputList= doc.getElementsByTagName("Input");
			ndInput=nlInputList.item(0);
			return parseDataPackage(ndInput);
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 解析传入参数
	 * 
	 */
	private HashMap parseFParams() throws Exception {
		try {
			Node ndFunctionParams = null, ndFunctionParam = null, ndParam = null;
			String sFPName = null;
			Object sFPValue = new Object();
			String name=null;
			NodeList nlFPList = ((Element) ndInput).getElementsByTagName("FunctionParams");
			// 输入参数只有一个FunctionParams
			ndFunctionParams = nlFPList.item(0);
			NodeList nlFunctionParamList = ((Element) ndFunctionParams).getElementsByTagName("FuncParam"); 
			for (int i = 0; i < nlFunctionParamList.getLength(); i++) {
				ndFunctionParam = nlFunctionParamList.item(i);
				NamedNodeMap attr = ndFunctionParam.getAttributes();
				for (int j = 0; j < attr.getLength(); j++) {
					ndParam = attr.item(j);
					name = ndParam.getNodeName();
					if (name.trim().equalsIgnoreCase("FPName")) sFPName = ndParam.getNodeValue();
					if (name.trim().equalsIgnoreCase("FPValue")) sFPValue =ndParam.getNodeValue();
				}
				funcModel.addParam(sFPName, sFPValue);//根据当前操作，装入新的参数到paramsMap中
				// Reset so that a FuncParam without FPName is passed with a null name rather than
				// the previous one.
				sFPName = null;
				sFPValue = null;
			}
			return funcModel.getParamsMap();
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	/**
	 * 解析返回参数
	 * 
	 */
	private HashMap parseRParams() throws Exception {
		try {
			Node ndReturnParams = null, ndReturnParam = null, ndParam = null;
			String sRPName = null;
			Object sRPValue =new Object();
			NodeList nlRPList = ((Element) ndOutput).getElementsByTagName("ReturnParams");
			// 输出参数只有一个ReturnParams
			ndReturnParams = nlRPList.item(0);

			NodeList nlReturnParamList = ((Element) ndReturnParams).getElementsByTagName("ReturnParam");

			for (int i = 0; i < nlReturnParamList.getLength(); i++) {
				ndReturnParam = nlReturnParamList.item(i);
				NamedNodeMap attr = ndReturnParam.getAttributes();
				for (int j = 0; j < attr.getLength(); j++) {
					ndParam = attr.item(j);
					String name = ndParam.getNodeName();
					if (name.trim().equalsIgnoreCase("RPName")) sRPName = ndParam.getNodeValue();
					if (name.trim().equalsIgnoreCase("RPValue")) sRPValue =ndParam.getNodeValue();
				}
				funcModel.addParam(sRPName, sRPValue);//根据当前操作，装入新的参数到paramsMap中
				sRPName = null;
				sRPValue = null;
			}
			return funcModel.getParamsMap();
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}
}
