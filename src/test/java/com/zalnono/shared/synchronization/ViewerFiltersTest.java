/*
 * Checks the changes and pending viewer filters and the diff content provider on a diff where a is
 * equal on both sides and b differs in text and has a child item c only on the left.
 */
package com.zalnono.shared.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.filter.ChangesViewerFilter;
import com.zalnono.shared.synchronization.ui.filter.PendingViewerFilter;
import com.zalnono.shared.synchronization.ui.provider.DiffContentProvider;

import org.junit.Test;

public class ViewerFiltersTest extends SyncTestSupport {

	@Test
	public void filtersAndContentProviderFollowTheDiff() throws Exception {
		final Synchronizer synchronizer = diff("<item name='a'/><item name='b' text='x'><item name='c'/></item>",
				"<item name='a'/><item name='b' text='y'/>");
		final DiffTreeItem root = synchronizer.getDiff();
		final DiffTreeItem same = child(root, 0);
		final DiffTreeItem changed = child(root, 1);
		final ChangesViewerFilter changes = new ChangesViewerFilter();
		final PendingViewerFilter pending = new PendingViewerFilter();

		// The changes filter hides the equal row but shows the differing row and its list of
		// attribute diffs; the pending filter hides the equal row.
		assertFalse(changes.select(null, root, same));
		assertTrue(changes.select(null, root, changed));
		assertTrue(changes.select(null, root, changed.getChildDiffs()));
		assertFalse(pending.select(null, root, same));

		synchronizer.setSyncPolicy(changed, SyncPolicy.LTR);
		// b passes the pending filter once its own direction is set, but no longer after its child
		// c gets one too.
		assertTrue(pending.select(null, root, changed));
		synchronizer.setSyncPolicy(child(changed, 0), SyncPolicy.LTR);
		assertFalse(pending.select(null, root, changed));

		final DiffContentProvider provider = new DiffContentProvider();
		// The provider shows b's attribute diffs as one list node ahead of its child items,
		// expands that node into its members, and gives an attribute no children.
		assertArrayEquals(new Object[] { changed.getChildDiffs(), child(changed, 0) }, provider.getChildren(changed));
		assertArrayEquals(changed.getChildDiffs().toArray(), provider.getChildren(changed.getChildDiffs()));
		assertFalse(provider.hasChildren(attribute(changed, "text")));
	}
}
