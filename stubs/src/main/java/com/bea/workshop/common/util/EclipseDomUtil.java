// Stand-in for the IDE's DOM helper: parses XML with the JDK parser, never fetching external DTDs.
package com.bea.workshop.common.util;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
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
}
