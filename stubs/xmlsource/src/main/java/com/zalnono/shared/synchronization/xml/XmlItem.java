// Stand-in for a data-source plug-in's item: an XML element with its attributes and <link> children.
package com.zalnono.shared.synchronization.xml;

import com.zalnono.shared.database.IRequirementsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An item of an XML file: the element's tag is its type, its attributes are the item's attributes,
 * child elements are child items, and &lt;link target="…" module="…"/&gt; children are its
 * requirement links.
 */
public class XmlItem implements IRequirementsAdapter {

	static final String LINK = "link";

	final XmlFile file;
	final Element element;

	XmlItem(XmlFile file, Element element) {
		this.file = file;
		this.element = element;
	}

	/** The item children of parent, in document order. */
	static List<XmlItem> children(XmlFile file, Element parent) {
		List<XmlItem> items = new ArrayList<>();
		for (Element e : elements(parent, false)) {
			items.add(new XmlItem(file, e));
		}
		return items;
	}

	/** The child elements of parent that are links (links true) or items (links false). */
	static List<Element> elements(Element parent, boolean links) {
		List<Element> elements = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && LINK.equals(n.getNodeName()) == links) {
				elements.add((Element) n);
			}
		}
		return elements;
	}

	String getType() {
		return element.getTagName();
	}

	@Override
	public Map<String, String> getRequirementsLinks() {
		return getLinks(null);
	}

	/** The links within the modules (all for null or empty), sorted by target. */
	Map<String, String> getLinks(List<String> modules) {
		Map<String, String> links = new TreeMap<>();
		for (Element link : elements(element, true)) {
			if (within(link.getAttribute("module"), modules)) {
				links.put(link.getAttribute("target"), link.getAttribute("module"));
			}
		}
		return links;
	}

	/** Replaces the links within the modules (all for null or empty) by those of the map. */
	void setLinks(Map<String, String> links, List<String> modules) {
		for (Element link : elements(element, true)) {
			if (within(link.getAttribute("module"), modules)) {
				element.removeChild(link);
			}
		}
		for (Map.Entry<String, String> entry : new TreeMap<>(links).entrySet()) {
			String module = entry.getValue() == null ? "" : entry.getValue();
			if (within(module, modules)) {
				Element link = element.getOwnerDocument().createElement(LINK);
				link.setAttribute("target", entry.getKey());
				if (!module.isEmpty()) {
					link.setAttribute("module", module);
				}
				element.appendChild(link);
			}
		}
	}

	private static boolean within(String module, List<String> modules) {
		return modules == null || modules.isEmpty() || modules.contains(module);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XmlItem && ((XmlItem) obj).element == element;
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}
}
