/*
 * Reads an XML stream into a table of strings: the element children of the first NewDataSet
 * element are taken in document order, three at a time, and each group of three text values
 * becomes one row. Any exception is logged under TAG and ends parsing, so the caller gets null
 * when parsing fails before the array is built.
 */
package com.galbefen.xml;

import android.util.Log;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookmarkParser {
	
	private static final String TAG = BookmarkParser.class.getSimpleName();

	public String[][] parseXML(FileInputStream in) {

		String[][] resultType3 = null;

		try {
			
			int[] resultType3Size = new int[2];
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it, so no external entities are loaded
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			// Entity references stay in the tree as reference nodes instead of being replaced by
			// their text.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);

			// Only the first NewDataSet element is read; if there is none, item(0) returns null
			// and the resulting exception goes to the catch.
			NodeList nList = doc.getElementsByTagName("NewDataSet").item(0).getChildNodes();
			
			// Child nodes may include whitespace text between elements, so only element nodes are
			// counted. For example, 9 elements give 3 rows.
			int elementCount = 0;
			for (int i = 0; i < nList.getLength(); i++) {
				if (nList.item(i).getNodeType() == Node.ELEMENT_NODE) elementCount++;
			}
			resultType3Size[0] = elementCount/3;	
			resultType3Size[1] = 3;
			
			resultType3 = new String[resultType3Size[0]][resultType3Size[1]];
			
			int dataSetIndex = 0;
			int dataIndex = 0;
			Element eLement;
			
    		for (int temp = 0; temp < nList.getLength(); temp++) {
    			Node nNode = nList.item(temp);	
    			
    	 		nNode.normalize();

    	 		if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    	 			
    	 			eLement = (Element) nNode;
    	 			
    	 			// dataIndex picks the column and dataSetIndex the row, so children a,b,c,d,e,f
    	 			// fill rows {a,b,c} and {d,e,f}.
    	 			if (dataIndex == 0){
    	 				resultType3[dataSetIndex][0] = eLement.getTextContent();
    	 			}else if (dataIndex == 1){
    	 				resultType3[dataSetIndex][1] = eLement.getTextContent();
    	 			}else if (dataIndex == 2){
    	 				resultType3[dataSetIndex][2] = eLement.getTextContent();
    	 			}
    	 			
    	 			dataIndex++;
    	 			
    	 			if (dataIndex == 3){
    	 				dataIndex = 0;
    	 				dataSetIndex++;
    	 			}
    	 		}
    	 	}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return resultType3;
	}
}
