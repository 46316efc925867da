/*
 * Parses the server's XML replies into DOM documents and reads the first node's text.
 */
package com.sydedor.AdPublisher;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 解析服务器的 XML 应答
 */
final class XmlUtil {

    /** 解析失败时返回 null */
    static Document parse(String xml) {
        // Any failure, including null input, ends in the catch and returns null.
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** 第一个节点的文字；没有节点时返回 null */
    static String getValue(NodeList nodes) {
        // A null or empty list gives null; otherwise the first node's full text, descendants
        // included.
        if (nodes == null || nodes.getLength() == 0)
            return null;
        return nodes.item(0).getTextContent();
    }
}
