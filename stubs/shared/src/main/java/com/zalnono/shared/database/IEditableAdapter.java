// Stand-in for the maker's database bundle: a store that is opened for reading or writing.
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

public interface IEditableAdapter {

	enum OpenMode {
		READ, WRITE
	}

	void openMode(OpenMode mode) throws ConnectionException;

	void close() throws ConnectionException;
}
