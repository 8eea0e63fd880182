// Stand-in for the maker's database bundle: an object that belongs to a named database.
package com.zalnono.shared.database;

public interface IDatabaseItemAdapter {

	interface IDatabase {
		String getName();
	}

	IDatabase getDatabase();
}
