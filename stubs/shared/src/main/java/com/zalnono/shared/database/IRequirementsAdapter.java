// Stand-in for the maker's database bundle: an item with links to requirements.
package com.zalnono.shared.database;

import java.util.Map;

public interface IRequirementsAdapter {

	/** The item's links, link target to the module it lies in. */
	Map<String, String> getRequirementsLinks();
}
