package com.privera.easyetl.digester.markup;

import java.util.List;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.Rule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML文件解析为对象
 */
public class MarkupDigester extends Digester {

    /**
     * One Markup serves the whole parse. Attributes are added to it in startElement, and it is
     * cleared after each text chunk.
     */
    private final Markup markup = new Markup();

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        super.characters(buffer, start, length);
        // SAX may split one text node into several characters calls. Each chunk reaches the
        // handlers on its own, because markup is cleared right after.
        markup.getValue().append(buffer, start, length);
        handleTextSegments();
        markup.clear();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes list) throws SAXException {
        for (int i = 0; i < list.getLength(); i++) {
            String qName1 = list.getQName(i);
            String value = list.getValue(i);
            this.markup.attribute(qName1, value);
        }
        super.startElement(namespaceURI, localName, qName, list);
    }

    private void handleTextSegments() throws SAXException {
        // Only empty chunks are skipped. Whitespace-only text still reaches the handlers.
        if (markup.getValue().length() > 0) {
            // The top of the match stack holds the rules of the element that contains this text.
            List<Rule> parentMatches = getMatches().peek();
            int len = parentMatches.size();
            for (int i = 0; i < len; i++) {
                Rule r = parentMatches.get(i);
                if (r instanceof MarkupSegmentHandler) {
                    MarkupSegmentHandler h = (MarkupSegmentHandler) r;
                    try {
                        h.segment(markup);
                    } catch (Exception e) {
                        // A handler failure is wrapped as a SAXException, which stops the parse.
                        throw createSAXException(e);
                    }
                }
            }
        }
    }
}
