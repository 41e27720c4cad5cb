// Stand-in for the IDE's DOM helper: parses XML with the JDK parser, never fetching external DTDs.
package com.bea.workshop.common.util;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class EclipseDomUtil
{
    /**
     * A plain (not namespace-aware) builder; external entities such as DTDs resolve to nothing, and
     * a parse error is thrown, not printed.
     */
    public static DocumentBuilder docbuilder() throws Exception
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    /** Parses the reader's XML and closes the reader. */
    public static Document doc(Reader reader) throws Exception
    {
        try (Reader in = reader)
        {
            return docbuilder().parse(new InputSource(in));
        }
    }

    /** Writes the document to the file in UTF-8, indented by two spaces, with its document type. */
    public static void write(Document doc, File file) throws Exception
    {
        dropBlankText(doc.getDocumentElement());
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        if (doc.getDoctype() != null && doc.getDoctype().getPublicId() != null)
        {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
        }
        if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null)
        {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
        }
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
        {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /** Removes the whitespace between elements, which the indenting replaces. */
    private static void dropBlankText(Node node)
    {
        for (Node child = node.getFirstChild(); child != null;)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
            {
                node.removeChild(child);
            }
            else
            {
                dropBlankText(child);
            }
            child = next;
        }
    }
}
