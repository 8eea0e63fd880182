// Stand-in for the maker's database bundle: an entry paired with its linked objects.
package com.zalnono.shared.database;

import java.util.Map;

public interface ILinkedObjectsEntryPair {

	/** The entry whose links this pair holds. */
	Object getEntry();

	/** The linked objects, link target to the module it lies in. */
	Map<String, String> getLinkedObjects();
}
