// Stand-in for a data-source plug-in's element provider: gives the synchronization access to XML files.
package com.zalnono.shared.synchronization.xml;

import com.zalnono.shared.database.ILinkedObjectsEntryPair;
import com.zalnono.shared.synchronization.model.ISyncContentAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Nodes are the loaded {@link XmlFile}, its {@link XmlItem}s, their {@link Attribute}s and their
 * {@link LinkedObjects}. Mapping keys are item types (tags) and attribute names; the key "links"
 * reads an item's link targets as one sorted value, one target a line.
 */
public class XmlContentAdapter implements ISyncContentAdapter {

	public static final String LINKS = "links"; //$NON-NLS-1$
	public static final String LINKED_REQUIREMENTS = "Linked requirements"; //$NON-NLS-1$
	private static final String LINE = "\r\n"; //$NON-NLS-1$

	/** An attribute of an item, or its links for the key "links". */
	public static final class Attribute {
		final XmlItem item;
		final String name;

		Attribute(XmlItem item, String name) {
			this.item = item;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Attribute && ((Attribute) obj).item.equals(item) && ((Attribute) obj).name.equals(name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(item, name);
		}
	}

	/** The links of an item within some modules (all for null or empty). */
	public static final class LinkedObjects implements ILinkedObjectsEntryPair {
		final XmlItem item;
		final List<String> modules;

		LinkedObjects(XmlItem item, List<String> modules) {
			this.item = item;
			this.modules = modules;
		}

		@Override
		public Object getEntry() {
			return item;
		}

		@Override
		public Map<String, String> getLinkedObjects() {
			return item.getLinks(modules);
		}
	}

	@Override
	public List<?> getChildItems(Object root) {
		if (root instanceof XmlFile) {
			return XmlItem.children((XmlFile) root, ((XmlFile) root).getRoot());
		}
		if (root instanceof XmlItem) {
			return XmlItem.children(((XmlItem) root).file, ((XmlItem) root).element);
		}
		return new ArrayList<>();
	}

	/** For path null the item types of the file, for a type the attribute names of its items. */
	@Override
	public List<String> getMappingKeys(Object root, String path) {
		Set<String> keys = new LinkedHashSet<>();
		if (!(root instanceof XmlFile)) {
			return new ArrayList<>(keys);
		}
		NodeList elements = ((XmlFile) root).getRoot().getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (XmlItem.LINK.equals(element.getTagName())) {
				continue;
			}
			if (path == null) {
				keys.add(element.getTagName());
			} else if (path.equals(element.getTagName())) {
				NamedNodeMap attributes = element.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					keys.add(attributes.item(j).getNodeName());
				}
				if (!XmlItem.elements(element, true).isEmpty()) {
					keys.add(LINKS);
				}
			}
		}
		return new ArrayList<>(keys);
	}

	@Override
	public Object getAttribute(Object root, String mappingKey) {
		if (!(root instanceof XmlItem) || mappingKey == null) {
			return null;
		}
		XmlItem item = (XmlItem) root;
		if (LINKED_REQUIREMENTS.equals(mappingKey)) {
			return new LinkedObjects(item, null);
		}
		return LINKS.equals(mappingKey) || item.element.hasAttribute(mappingKey) ? new Attribute(item, mappingKey) : null;
	}

	@Override
	public Object getLinkedObjects(Object root, String mappingKey, Object item, List<String> mappingKeys) {
		return root instanceof XmlItem ? new LinkedObjects((XmlItem) root, mappingKeys) : null;
	}

	/** An item is named by its first attribute (the DOM keeps attributes sorted by name). */
	@Override
	public String getName(Object root) {
		if (root instanceof XmlItem) {
			NamedNodeMap attributes = ((XmlItem) root).element.getAttributes();
			return attributes.getLength() > 0 ? attributes.item(0).getNodeValue() : ""; //$NON-NLS-1$
		}
		if (root instanceof XmlFile) {
			return ((XmlFile) root).file.getName();
		}
		if (root instanceof Attribute) {
			return ((Attribute) root).name;
		}
		if (root instanceof LinkedObjects) {
			return LINKED_REQUIREMENTS;
		}
		return root == null ? "" : root.toString(); //$NON-NLS-1$
	}

	@Override
	public boolean matchesMappingKey(Object object, String key) {
		if (object instanceof XmlItem) {
			return ((XmlItem) object).getType().equals(key);
		}
		if (object instanceof Attribute) {
			return ((Attribute) object).name.equals(key);
		}
		return object instanceof LinkedObjects && LINKED_REQUIREMENTS.equals(key);
	}

	@Override
	public boolean isReadOnly(Object object, String key) {
		XmlFile file = getFile(object);
		return file == null || !file.file.canWrite();
	}

	private static XmlFile getFile(Object object) {
		if (object instanceof Attribute) {
			return ((Attribute) object).item.file;
		}
		if (object instanceof LinkedObjects) {
			return ((LinkedObjects) object).item.file;
		}
		if (object instanceof XmlItem) {
			return ((XmlItem) object).file;
		}
		return object instanceof XmlFile ? (XmlFile) object : null;
	}

	@Override
	public String getValue(Object node) {
		if (node instanceof LinkedObjects) {
			return String.join(LINE, ((LinkedObjects) node).getLinkedObjects().keySet());
		}
		if (!(node instanceof Attribute)) {
			return null;
		}
		Attribute attribute = (Attribute) node;
		if (LINKS.equals(attribute.name)) {
			return String.join(LINE, attribute.item.getLinks(null).keySet());
		}
		return attribute.item.element.getAttribute(attribute.name);
	}

	/** For "links" the value's lines become the link targets; known targets keep their module. */
	@Override
	public void setValue(Object node, String value) {
		if (!(node instanceof Attribute)) {
			return;
		}
		Attribute attribute = (Attribute) node;
		if (!LINKS.equals(attribute.name)) {
			attribute.item.element.setAttribute(attribute.name, value == null ? "" : value); //$NON-NLS-1$
			return;
		}
		Map<String, String> old = attribute.item.getLinks(null);
		Map<String, String> links = new TreeMap<>();
		for (String target : value == null ? new String[0] : value.split("\r?\n")) { //$NON-NLS-1$
			if (!target.isBlank()) {
				links.put(target.trim(), old.getOrDefault(target.trim(), "")); //$NON-NLS-1$
			}
		}
		attribute.item.setLinks(links, null);
	}

	/**
	 * Creates an attribute (empty value) when the key is one the parent's type offers or no item
	 * type, otherwise an item of type key placed after currentNode (first when null).
	 */
	@Override
	public Object create(Object parent, Object currentNode, String attributeName) {
		if (LINKED_REQUIREMENTS.equals(attributeName)) {
			return new LinkedObjects((XmlItem) parent, null);
		}
		if (parent instanceof XmlItem) {
			XmlItem item = (XmlItem) parent;
			if (getMappingKeys(item.file, item.getType()).contains(attributeName)
					|| !getMappingKeys(item.file, null).contains(attributeName)) {
				if (!LINKS.equals(attributeName)) {
					item.element.setAttribute(attributeName, ""); //$NON-NLS-1$
				}
				return new Attribute(item, attributeName);
			}
		}
		XmlFile file = getFile(parent);
		Element parentElement = parent instanceof XmlItem ? ((XmlItem) parent).element : file.getRoot();
		Element element = parentElement.getOwnerDocument().createElement(attributeName);
		Node next = currentNode instanceof XmlItem ? ((XmlItem) currentNode).element.getNextSibling() : parentElement.getFirstChild();
		parentElement.insertBefore(element, next);
		return new XmlItem(file, element);
	}

	@Override
	public void remove(Object parent, Object node) {
		if (node instanceof XmlItem) {
			Element element = ((XmlItem) node).element;
			element.getParentNode().removeChild(element);
		} else if (node instanceof LinkedObjects) {
			((LinkedObjects) node).item.setLinks(Map.of(), ((LinkedObjects) node).modules);
		} else if (node instanceof Attribute) {
			Attribute attribute = (Attribute) node;
			if (LINKS.equals(attribute.name)) {
				attribute.item.setLinks(Map.of(), null);
			} else {
				attribute.item.element.removeAttribute(attribute.name);
			}
		}
	}

	/** Runs the changes, then writes the file of object. */
	@Override
	public Runnable encloseModelChanges(Runnable changes, Object object) {
		return () -> {
			changes.run();
			XmlFile file = getFile(object);
			if (file != null) {
				file.save();
			}
		};
	}

	/** Every element can hold child elements; the links cannot. */
	@Override
	public boolean canItemHaveChildren(String ctrlExtType, String path) {
		return !LINKS.equals(path) && !LINKED_REQUIREMENTS.equals(path);
	}

	/**
	 * Either object is a link map (target to module, null for none) that replaces the links of
	 * the pair's item within the sources, or an attribute whose item gets the pair's links.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void syncLinks(Object object, ILinkedObjectsEntryPair linkedObjects, List<String> sources) {
		if (object instanceof Attribute) {
			((Attribute) object).item.setLinks(linkedObjects.getLinkedObjects(), sources);
		} else {
			((XmlItem) linkedObjects.getEntry()).setLinks(object == null ? Map.of() : (Map<String, String>) object, sources);
		}
	}
}
