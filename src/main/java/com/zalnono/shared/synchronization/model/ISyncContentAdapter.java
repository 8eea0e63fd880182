package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.database.ILinkedObjectsEntryPair;
import com.sun.istack.Nullable;

import java.util.List;

/**
 * Gives the synchronization UI access to one kind of model; every Object argument is a node of
 * that model, and mapping keys are its attribute or type paths.
 */
public interface ISyncContentAdapter {

	List<?> getChildItems(Object root);

	/**
	 * @param root
	 *            Has to be the root element that has been previously picked (when showing synchronization process)
	 */
	List<String> getMappingKeys(Object root, String path);

	Object getAttribute(Object root, final String mappingKey);

	/**
	 * The mappingKeys list gives the keys of the item that the linked objects are resolved
	 * against.
	 */
	Object getLinkedObjects(Object root, final String mappingKey, Object item, List<String> mappingKeys);

	String getName(Object root);

	/**
	 * Tells whether a model object corresponds to the given mapping key, so items of both sides
	 * can be paired up.
	 */
	boolean matchesMappingKey(Object object, String key);

	boolean isReadOnly(Object object, String key);

	/**
	 * No edit support in JFace can be used for this interface
	 */
	String getValue(Object node);

	/**
	 * No edit support in JFace can be used for this interface
	 */
	void setValue(Object node, String value);

	/**
	 * @param attributeName
	 *            if object is of type mapping attribute, this holds the modified attribute
	 */
	Object create(Object parent, Object currentNode, String attributeName);

	/**
	 * Removes node from parent in the model; parent must be the node that holds it.
	 */
	void remove(Object parent, Object node);

	/**
	 * Encloses multiple model changes as one change
	 * 
	 * @param object
	 *            Holds the object changes are originated from (e.g. your top-level object)
	 */
	public Runnable encloseModelChanges(Runnable changes, Object object);

	/**
	 * @param ctrlExtType
	 *            Can be null, e.g. in case of attributes or top level elements...
	 */
	boolean canItemHaveChildren(@Nullable String ctrlExtType, String path);

	/**
	 * Updates the links of object so that they match the given linked-objects pair for the listed
	 * sources.
	 */
	void syncLinks(Object object, ILinkedObjectsEntryPair linkedObjects, List<String> sources);

}
