/*
 * Holds one value for each synchronization side, addressed by SyncSide, and can reload both sides
 * when they are table adapters.
 */
package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.database.IEditableAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

public class SyncPair<T> {

	private T lhs;
	private T rhs;

	public SyncPair() {
	}

	public SyncPair(T lhs, T rhs) {
		this.lhs = lhs;
		this.rhs = rhs;
	}

	public T getValue(SyncSide ss) {
		// Any side other than LHS, null included, reads the right-hand value; setValue follows the
		// same rule.
		return ss == SyncSide.LHS ? lhs : rhs;
	}

	public void setValue(SyncSide ss, T value) {
		if (ss == SyncSide.LHS) {
			lhs = value;
		}
		else {
			rhs = value;
		}
	}

	/**
	 * Resets content of the synchronization data
	 */
	public void clear() {
		lhs = null;
		rhs = null;
	}

	/**
	 * Clears the remembered models and loads a new instance again from persistence layer.
	 */
	public void refresh() {
		// The right side is reloaded before the left; sides that are not table adapters stay as
		// they are.
		if (rhs instanceof ITableAdapter) {
			refresh((ITableAdapter) rhs);
		}

		if (lhs instanceof ITableAdapter) {
			refresh((ITableAdapter) lhs);
		}
	}

	public void refresh(ITableAdapter adapter) {
		try {
			adapter.cleanUp();
			adapter.close();
			adapter.openMode(IEditableAdapter.OpenMode.READ);
			adapter.getAllEntries();
		}
		catch (ConnectionException e) {
			Logger.error(e);
			e.printStackTrace();
		}
	}
}
