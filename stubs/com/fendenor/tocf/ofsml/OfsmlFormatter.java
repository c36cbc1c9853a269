/*
 * Stand-in for com.fendenor.tocf.ofsml.OfsmlFormatter of the maker's OFSML product (OFS requests
 * and responses as XML), which is not part of the code base nor served by a registry. Only the
 * members OFSMLMessageFormatter calls are here, on a plain document form:
 *   request  <ofsml><ofsRequest>OFS request text</ofsRequest></ofsml>
 *   response <ofsml><ofsResponse>OFS response text</ofsResponse></ofsml>
 */
package com.fendenor.tocf.ofsml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OfsmlFormatter {

    /**
     * Reads an OFSML request. A document that is not XML throws; one without an ofsRequest text
     * gives an invalid request. The validation flag asks for the root element to be ofsml.
     */
    public OfsmlRequest createOFSMLRequest(String ofsml, boolean validate) throws OfsmlException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ofsml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new OfsmlException("Not an OFSML document: " + e.getMessage(), e);
        }
        if (validate && !"ofsml".equals(doc.getDocumentElement().getTagName())) {
            return new OfsmlRequest(null, "OFSML-1", "Root element is not ofsml");
        }
        NodeList requests = doc.getElementsByTagName("ofsRequest");
        if (requests.getLength() == 0 || requests.item(0).getTextContent().trim().isEmpty()) {
            return new OfsmlRequest(null, "OFSML-2", "No ofsRequest element");
        }
        return new OfsmlRequest(requests.item(0).getTextContent().trim(), null, null);
    }

    /** Wraps an OFS response (bytes in the given encoding) in an OFSML response document. */
    public OfsmlResponse createOfsResponse(byte[] response, OfsmlRequest request, String encoding) throws OfsmlException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("ofsml");
            doc.appendChild(root);
            Element body = doc.createElement("ofsResponse");
            body.setTextContent(new String(response, encoding));
            root.appendChild(body);
            return new OfsmlResponse(doc);
        } catch (Exception e) {
            throw new OfsmlException("Cannot build the OFSML response: " + e.getMessage(), e);
        }
    }

    /** An OFSML response document. */
    public static class OfsmlResponse {

        private final Document doc;

        OfsmlResponse(Document doc) {
            this.doc = doc;
        }

        public String saveString() throws OfsmlException {
            try {
                StringWriter out = new StringWriter();
                javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                t.transform(new DOMSource(doc), new StreamResult(out));
                return out.toString();
            } catch (Exception e) {
                throw new OfsmlException("Cannot write the OFSML response: " + e.getMessage(), e);
            }
        }
    }
}
