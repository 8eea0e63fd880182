// Stand-in for the maker's database bundle: a table of entries read from a store.
package com.zalnono.shared.database;

import java.util.List;

import com.zalnono.shared.database.exception.ConnectionException;

public interface ITableAdapter extends IEditableAdapter {

	/** Drops the cached entries. */
	void cleanUp() throws ConnectionException;

	/** Reads all entries from the store. */
	List<?> getAllEntries() throws ConnectionException;
}
