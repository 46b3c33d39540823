/*
 * Looks up configured URLs in an XML file whose name is the constructor argument plus ".xml". If
 * that path exists and is a regular file, the constructor parses it with the factory from
 * SafeXmlFactory. Otherwise it only prints a message and leaves the document null, and every
 * lookup then returns an empty string. Parse and I/O errors are thrown from the constructor.
 */
package com.rentazo.fa.view;

import com.rentazo.updater.util.SafeXmlFactory;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * read urls from xml
 */

public class ReadURLConfig {

    private File configXML;
    private DocumentBuilderFactory dbFactory;
    DocumentBuilder  dBuilder;
    Document doc;
    
    public ReadURLConfig(String sourceFileName) throws ParserConfigurationException, SAXException, IOException {
        configXML = new File(sourceFileName + ".xml");
        
        if(configXML.exists() && configXML.isFile()){
            StringOut.println("URL Configuration file: " + configXML.getAbsolutePath());
            dbFactory = SafeXmlFactory.newHardenedFactory();
            dBuilder = dbFactory.newDocumentBuilder();
            
            try(FileInputStream inputStream = new FileInputStream(configXML)) {
                doc = dBuilder.parse(inputStream);
            }
        }
        else{
            StringOut.println("URL Configuration file not found: " + configXML.getAbsolutePath());
        }
    }

    public String getURL(String componentName){
        return getURL(componentName, "url");
    }

    /**
     * Scans every component element, and for each one whose name attribute equals componentName,
     * takes the text of its first descendant element named tagName. A later matching component
     * overwrites an earlier one. With tagName "url", a component named "map" holding one url
     * element yields that element's text.
     */
    public String getURL(String componentName, String tagName){
        String url = "";
        try {
                
                if(doc != null) {
                    // normalize() merges adjacent text nodes and runs again on every lookup.
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("component");
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                            Node nNode = nList.item(temp);
                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) nNode;
                                    if(eElement.getAttribute("name").equals(componentName)){
                                        NodeList urlNodeList = eElement.getElementsByTagName(tagName);
                                        if( urlNodeList != null && urlNodeList.getLength() >= 1) {
                                            url = urlNodeList.item(0).getTextContent();
                                        }
                                    }
                            }
                    }
                    // This message is printed only when a document was loaded; any exception
                    // during the scan is printed and the value found so far is returned.
                    if(url == null || url.isEmpty()) {
                        StringOut.println("URL Configuration file does not have url configured for [" + componentName +"]");
                    }
                }
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return url;
    }
}
