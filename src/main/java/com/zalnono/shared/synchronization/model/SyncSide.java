/*
 * Names the two sides of a synchronization and maps a direction policy to its source and
 * destination side.
 */
package com.zalnono.shared.synchronization.model;

import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;

public enum SyncSide {
	LHS, RHS;

	/**
	 * @return 0=LHS, 1=RHS
	 */
	public static SyncSide get(int i) {
		// Any value other than 0, even a negative one, gives RHS.
		return i == 0 ? LHS : RHS;
	}

	/**
	 * @return 0, when left side; 1 otherwise
	 */
	public int getIndex() {
		// Relies on declaration order, with LHS first.
		return this.ordinal();
	}

	public static SyncSide getDest(SyncPolicy syncPolicy) {
		switch (syncPolicy) {
		case LTR:
			return RHS;
		case RTL:
			return LHS;
		}
		// Policies other than LTR and RTL give null; a null policy throws when switched on.
		return null;
	}

	public static SyncSide getSrc(SyncPolicy syncPolicy) {
		switch (syncPolicy) {
		case LTR:
			return LHS;
		case RTL:
			return RHS;
		}
		return null;
	}

	public static SyncSide turn(SyncSide ss) {
		return ss == RHS ? LHS : RHS;
	}

}
