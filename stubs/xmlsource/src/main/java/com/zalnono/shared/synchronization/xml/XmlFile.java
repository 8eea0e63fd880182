// Stand-in for a data-source plug-in's loaded data: an XML file whose root's child elements are items.
package com.zalnono.shared.synchronization.xml;

import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The sync data of one side. The optional root attribute "database" names its database; reloading
 * keeps this object and replaces its document.
 */
public class XmlFile implements ITableAdapter, IDatabaseItemAdapter {

	final File file;
	private Document document;

	public XmlFile(File file) throws ConnectionException {
		this.file = file;
		getAllEntries();
	}

	Element getRoot() {
		return document.getDocumentElement();
	}

	/** Re-reads the file and returns its top-level items. */
	@Override
	public List<XmlItem> getAllEntries() throws ConnectionException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ConnectionException("Cannot read " + file, e);
		}
		// Indentation is dropped here and written anew by save.
		document.setXmlStandalone(true);
		stripBlanks(getRoot());
		return XmlItem.children(this, getRoot());
	}

	private static void stripBlanks(Node node) {
		for (Node child = node.getFirstChild(), next; child != null; child = next) {
			next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()) {
				node.removeChild(child);
			} else {
				stripBlanks(child);
			}
		}
	}

	/** Writes the document back to the file. */
	void save() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			Logger.error(e);
		}
	}

	@Override
	public IDatabase getDatabase() {
		return () -> getRoot().getAttribute("database");
	}

	/** Nothing is cached besides the document, which getAllEntries replaces. */
	@Override
	public void cleanUp() {
	}

	@Override
	public void close() {
	}

	@Override
	public void openMode(OpenMode mode) {
	}
}
