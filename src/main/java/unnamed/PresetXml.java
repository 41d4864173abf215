package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the preset files that the options screen writes.
 */
public final class PresetXml {

    /**
     * Parses the XML file at path; returns null if it cannot be read.
     */
    public static Document loadDocument(String path) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the text of root's first child element named tag, or "" if there is none.
     */
    public static String readTag(Element root, String tag) {
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }
}
