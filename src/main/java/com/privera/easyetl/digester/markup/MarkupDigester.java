package com.privera.easyetl.digester.markup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.Rule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML文件解析为对象
 */
public class MarkupDigester extends Digester {

    /**
     * One Markup serves the whole parse. It holds the attributes of the current element, set in
     * startElement and given back to the parent in endElement; its text is cleared after each
     * text chunk.
     */
    private final Markup markup = new Markup();

    /**
     * The attributes of the enclosing elements.
     */
    private final Deque<Map<String, String>> parentAttributes = new ArrayDeque<>();

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        super.characters(buffer, start, length);
        // SAX may split one text node into several characters calls. Each chunk reaches the
        // handlers on its own, with the element's attributes, because only the text is cleared.
        markup.getValue().append(buffer, start, length);
        handleTextSegments();
        markup.getValue().setLength(0);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes list) throws SAXException {
        parentAttributes.push(new HashMap<>(markup.getAttribute()));
        markup.clear();
        for (int i = 0; i < list.getLength(); i++) {
            this.markup.attribute(list.getQName(i), list.getValue(i));
        }
        super.startElement(namespaceURI, localName, qName, list);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        markup.clear();
        markup.getAttribute().putAll(parentAttributes.pop());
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
