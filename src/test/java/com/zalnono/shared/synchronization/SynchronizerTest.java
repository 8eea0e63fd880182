/*
 * Exercises a Synchronizer end to end on two XML files: pairing of items, setting and summing
 * directions, committing them to the files, refreshing after outside edits, and mapping cleanup
 * and defaults. Most tests start with diff from SyncTestSupport, where name is the required
 * identifier and text the compared value. They then call setSyncPolicy on diff nodes and
 * updateSyncPolicy to combine the directions, and commit before reading the files back.
 */
package com.zalnono.shared.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncInfo;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.xml.XmlContentAdapter;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class SynchronizerTest extends SyncTestSupport {

	/**
	 * a is equal on both sides, b differs only in text, c exists only on the left and d only on
	 * the right, which gives the rows a|a b|b c|- -|d.
	 */
	private static final String LHS = "<item name='a' text='x'/><item name='b' text='y'/><item name='c' text='z'/>";
	private static final String RHS = "<item name='a' text='x'/><item name='b' text='w'/><item name='d' text='v'/>";

	@Test
	public void createDiffPairsItemsAndListsOneSidedOnes() throws Exception {
		final DiffTreeItem root = diff(LHS, RHS).getDiff();

		assertEquals("a|a b|b c|- -|d", pairs(root));
		// The equal pair is NOOP. In b only text differs, so name stays NOOP while text and the
		// row wait as UNKNOWN, and the one-sided rows start as UNKNOWN too.
		assertEquals(SyncPolicy.NOOP, child(root, 0).getSyncPolicy());
		assertEquals(SyncPolicy.NOOP, attribute(child(root, 1), "name").getSyncPolicy());
		assertEquals(SyncPolicy.UNKNOWN, attribute(child(root, 1), "text").getSyncPolicy());
		assertEquals(SyncPolicy.UNKNOWN, child(root, 1).getSyncPolicy());
		assertEquals(SyncPolicy.UNKNOWN, child(root, 2).getSyncPolicy());
		assertEquals(new SyncInfo(SyncPolicy.UNKNOWN), child(root, 3).getSyncInfo());
	}

	@Test
	public void directionsAreSetResetAndSummedUp() throws Exception {
		final Synchronizer synchronizer = diff(LHS, RHS);
		final DiffTreeItem root = synchronizer.getDiff();

		// a needs no change, so LTR is not allowed on it.
		assertFalse(synchronizer.isSyncPolicyAllowed(child(root, 0), SyncPolicy.LTR));
		synchronizer.setSyncPolicy(child(root, 1), SyncPolicy.LTR);
		synchronizer.setSyncPolicy(child(root, 2), SyncPolicy.LTR);
		// With b and c set to LTR, b's text follows as a REPLACE and c becomes an ADD; the root
		// stays UNKNOWN because d has no direction yet.
		synchronizer.updateSyncPolicy(true, false);
		assertEquals(SyncPolicy.LTR, attribute(child(root, 1), "text").getSyncPolicy());
		assertEquals(SyncPolicy.NOOP, attribute(child(root, 1), "name").getSyncPolicy());
		assertEquals(new SyncInfo(SyncPolicy.LTR, SyncInfo.Type.REPLACE), child(root, 1).getSyncInfo());
		assertEquals(new SyncInfo(SyncPolicy.LTR, SyncInfo.Type.ADD), child(root, 2).getSyncInfo());
		assertEquals(SyncPolicy.UNKNOWN, root.getSyncPolicy());

		// d exists only on the right, so LTR on it means REMOVE, and with every row LTR the root
		// sums to LTR.
		synchronizer.setSyncPolicy(child(root, 3), SyncPolicy.LTR);
		synchronizer.updateSyncPolicy(true, false);
		assertEquals(new SyncInfo(SyncPolicy.LTR, SyncInfo.Type.REMOVE), child(root, 3).getSyncInfo());
		assertEquals(SyncPolicy.LTR, root.getSyncPolicy());

		// A single RTL row among LTR rows makes the root MERGE.
		synchronizer.setSyncPolicy(child(root, 3), SyncPolicy.RTL);
		synchronizer.updateSyncPolicy(true, false);
		assertEquals(SyncPolicy.MERGE, root.getSyncPolicy());

		// Calling updateSyncPolicy on b with true takes its text back to UNKNOWN, and the root
		// follows.
		synchronizer.updateSyncPolicy(child(root, 1), true);
		synchronizer.updateSyncPolicy(true, false);
		assertEquals(SyncPolicy.UNKNOWN, attribute(child(root, 1), "text").getSyncPolicy());
		assertEquals(SyncPolicy.UNKNOWN, root.getSyncPolicy());

		// With the right side read-only, LTR on b and c would write to it and is refused, while
		// RTL onto the writable left is still allowed.
		synchronizer.setSyncAdapter(SyncSide.RHS, new SyncAdapter("Read-only", null, new XmlContentAdapter() {
			@Override
			public boolean isReadOnly(final Object object, final String key) {
				return true;
			}
		}, null));
		assertFalse(synchronizer.isSyncPolicyAllowed(Arrays.asList(child(root, 1), child(root, 2)), SyncPolicy.LTR));
		assertTrue(synchronizer.isSyncPolicyAllowed(Arrays.asList(child(root, 0), child(root, 1)), SyncPolicy.RTL));
	}

	@Test
	public void commitCopiesValuesCreatesInSiblingOrderAndRemoves() throws Exception {
		final Synchronizer synchronizer = diff(LHS, RHS);
		final DiffTreeItem root = synchronizer.getDiff();
		for (final DiffItem diff : root.getChilds()) {
			synchronizer.setSyncPolicy(diff, SyncPolicy.LTR);
		}
		synchronizer.updateSyncPolicy(true, false);

		// The recursive commit to both sides copies b's text, creates c and removes d. With
		// whitespace stripped the two files only match if c is placed after b, and the fresh diff
		// has nothing left to do.
		commit(synchronizer, Arrays.asList(root), EnumSet.allOf(SyncSide.class), true);

		assertEquals(read(lhsFile).replaceAll("\\s", ""), read(rhsFile).replaceAll("\\s", ""));
		synchronizer.createDiff(new NullProgressMonitor());
		assertEquals(SyncPolicy.NOOP, synchronizer.getDiff().getSyncPolicy());
	}

	@Test
	public void directionOnAnAttributeWaitsForItsMissingItem() throws Exception {
		final Synchronizer synchronizer = diff(LHS, RHS);
		final DiffTreeItem lhsOnly = child(synchronizer.getDiff(), 2);

		// c has no item on the right, so a direction on its text attribute is refused and setting
		// one has no effect until the row itself gets LTR, which the attribute then takes on.
		assertFalse(synchronizer.isSyncPolicyAllowed(attribute(lhsOnly, "text"), SyncPolicy.LTR));
		synchronizer.setSyncPolicy(attribute(lhsOnly, "text"), SyncPolicy.LTR);
		assertEquals(SyncPolicy.UNKNOWN, attribute(lhsOnly, "text").getSyncPolicy());

		synchronizer.setSyncPolicy(lhsOnly, SyncPolicy.LTR);
		assertEquals(SyncPolicy.LTR, attribute(lhsOnly, "text").getSyncPolicy());
		// Committing only to the right creates c there with both of its attributes.
		commit(synchronizer, Arrays.asList(synchronizer.getDiff()), EnumSet.of(SyncSide.RHS), true);
		assertTrue(read(rhsFile).contains("name=\"c\" text=\"z\""));
	}

	@Test
	public void valuesHoldingAUrlAreComparedInOneForm() throws Exception {
		// After b's URL text is copied to the right and the diff is rebuilt, the root is NOOP, so
		// the written value compares equal to its source.
		final Synchronizer synchronizer = diff(
				"<item name='a' text='See http://wiki/delete%20spec'/><item name='b' text='file:/docs/share%20spec.txt'/>",
				"<item name='a' text='See http://wiki/delete%20spec'/><item name='b' text='old'/>");
		assertEquals(SyncPolicy.NOOP, child(synchronizer.getDiff(), 0).getSyncPolicy());

		synchronizer.setSyncPolicy(child(synchronizer.getDiff(), 1), SyncPolicy.LTR);
		commit(synchronizer, Arrays.asList(synchronizer.getDiff()), EnumSet.of(SyncSide.RHS), true);
		synchronizer.createDiff(new NullProgressMonitor());
		assertEquals(SyncPolicy.NOOP, synchronizer.getDiff().getSyncPolicy());
	}

	@Test
	public void commitWritesOnlyTheChosenSide() throws Exception {
		final Synchronizer synchronizer = diff(LHS, RHS);
		final DiffTreeItem root = synchronizer.getDiff();
		// Only the left file is written: b's text w arrives on the left, c's LTR addition is not
		// applied, and the right file stays exactly as it was.
		synchronizer.setSyncPolicy(child(root, 1), SyncPolicy.RTL);
		synchronizer.setSyncPolicy(child(root, 2), SyncPolicy.LTR);
		synchronizer.updateSyncPolicy(true, false);
		final String rhsBefore = read(rhsFile);

		commit(synchronizer, Arrays.asList(root), EnumSet.of(SyncSide.LHS), true);

		assertTrue(read(lhsFile).contains("name=\"b\" text=\"w\""));
		assertEquals(rhsBefore, read(rhsFile));
	}

	@Test
	public void commitOfSelectedItemsLeavesTheirChildItemsUnlessRecursive() throws Exception {
		// q is a child item of p on the left only; the non-recursive commit of p copies p's text
		// but does not create q.
		final Synchronizer synchronizer = diff("<item name='p' text='x'><item name='q'/></item>", "<item name='p' text='y'/>");
		final DiffTreeItem parent = child(synchronizer.getDiff(), 0);
		synchronizer.setSyncPolicy(parent, SyncPolicy.LTR);
		synchronizer.setSyncPolicy(child(parent, 0), SyncPolicy.LTR);

		commit(synchronizer, Arrays.asList(parent), EnumSet.allOf(SyncSide.class), false);
		assertTrue(read(rhsFile).contains("text=\"x\""));
		assertFalse(read(rhsFile).contains("name=\"q\""));
		// the commit computes the policies afresh, so the child's direction is chosen again
		assertEquals(SyncPolicy.UNKNOWN, child(parent, 0).getSyncPolicy());
		synchronizer.setSyncPolicy(child(parent, 0), SyncPolicy.LTR);

		// The recursive commit then creates q inside p on the right.
		commit(synchronizer, Arrays.asList(parent), EnumSet.allOf(SyncSide.class), true);
		assertTrue(read(rhsFile).replaceAll("\\s", "").contains("text=\"x\"><itemname=\"q\"/></item>"));

		// an item removed from its side takes its child items along, whatever their direction
		final Synchronizer removing = diff("<item name='p'><item name='q'/></item>", "");
		final DiffTreeItem lhsOnly = child(removing.getDiff(), 0);
		removing.setSyncPolicy(lhsOnly, SyncPolicy.LTR);
		removing.setSyncPolicy(child(lhsOnly, 0), SyncPolicy.LTR);
		// Setting RTL on p after LTR on q turns p into a removal from the left; p is removed
		// together with q, and q never reaches the right.
		removing.setSyncPolicy(lhsOnly, SyncPolicy.RTL);
		commit(removing, Arrays.asList(removing.getDiff()), EnumSet.allOf(SyncSide.class), true);
		assertFalse(read(lhsFile).contains("name=\"p\""));
		assertFalse(read(rhsFile).contains("name=\"q\""));
	}

	@Test
	public void refreshSeesOutsideEditsAndKeepsTheDataOnAReadError() throws Exception {
		final Synchronizer synchronizer = diff(LHS, RHS);
		// The right file is rewritten outside the synchronizer to match the left; refresh reads it
		// again, so the new diff is NOOP.
		Files.writeString(rhsFile.toPath(), "<items>" + LHS + "</items>");

		synchronizer.refresh();
		synchronizer.createDiff(new NullProgressMonitor());
		assertEquals(SyncPolicy.NOOP, synchronizer.getDiff().getSyncPolicy());

		// This XML is malformed, so the read fails, and the data read before is kept; the rows
		// still pair a, b and c.
		Files.writeString(rhsFile.toPath(), "<items>");
		synchronizer.refresh();
		synchronizer.createDiff(new NullProgressMonitor());
		assertEquals("a|a b|b c|c", pairs(synchronizer.getDiff()));
	}

	@Test
	public void mappingIsCleanedUpCheckedAndDefaulted() throws Exception {
		// The two sides use different tag and attribute names, so nothing is mapped until
		// loadDefaultMapping pairs testcase with issue and adds two attribute mappings.
		final Synchronizer synchronizer = synchronizer(
				"<tests><testcase TestItemName='a' tag-TestCaseSpecification='s' old='o'/></tests>",
				"<issues><issue attr-summary='a' attr-description='s'/></issues>");
		assertTrue(synchronizer.isMappingIncomplete());

		synchronizer.loadDefaultMapping();
		assertFalse(synchronizer.isMappingIncomplete());
		final MappingGroup group = (MappingGroup) synchronizer.getMapping().getChildMappings().get(0);
		assertEquals("testcase", group.getChildMappings().get(0).getMappingKey(SyncSide.LHS));
		assertEquals("issue", group.getChildMappings().get(0).getMappingKey(SyncSide.RHS));
		assertEquals(2, group.getAttributes().getChildMappings().size());

		// A mapping for old survives cleanup while the left file still has that attribute, and
		// cleanup returns false. Once old is gone from the file and the file is refreshed, cleanup
		// removes the mapping and returns true.
		map(group.getAttributes(), "old", "attr-summary", 0);
		assertFalse(synchronizer.cleanupMapping());
		Files.writeString(lhsFile.toPath(), "<tests><testcase TestItemName='a' tag-TestCaseSpecification='s'/></tests>");
		synchronizer.refresh();
		assertTrue(synchronizer.cleanupMapping());
		assertEquals(2, group.getAttributes().getChildMappings().size());

		// A mapping with no right key makes the mapping incomplete, and so does a group with no
		// attribute mappings.
		map(group.getAttributes(), "TestItemName", null);
		assertTrue(synchronizer.isMappingIncomplete());
		group.getAttributes().getChildMappings().clear();
		assertTrue(synchronizer.isMappingIncomplete());
	}
}
