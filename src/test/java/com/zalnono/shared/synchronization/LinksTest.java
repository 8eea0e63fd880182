/*
 * Checks that links into a selected module are compared and committed both ways when a left
 * attribute maps to the right side's linked requirements. Each scenario builds one item per side,
 * maps test to issue and name to name, maps the link attribute with weight 0 and selects only the
 * Req module.
 */
package com.zalnono.shared.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import java.util.Arrays;
import java.util.EnumSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class LinksTest extends SyncTestSupport {

	/**
	 * Two links into the Req module, used as the matching set on either side.
	 */
	private static final String LINKS = "<link target='R1' module='Req'/><link target='R2' module='Req'/>";

	private Synchronizer links(final String lhsKey, final String lhsLinks, final String rhsLinks) throws Exception {
		// The right item also links into the Design module, which is not selected and must survive
		// every commit.
		final Synchronizer synchronizer = synchronizer("<tests><test name='a'>" + lhsLinks + "</test></tests>",
				"<issues database='Doors'><issue name='a'>" + rhsLinks + "<link target='D1' module='Design'/></issue></issues>");
		final MappingGroup group = (MappingGroup) synchronizer.getMapping().create(null);
		map(group, "test", "issue");
		map(group.getAttributes(), "name", "name", 1);
		map(group.getAttributes(), lhsKey, "Linked requirements", 0);
		synchronizer.setSelectedLinkTablesIDs(Arrays.asList("Req"));
		synchronizer.createDiff(new NullProgressMonitor());
		return synchronizer;
	}

	private void commit(final Synchronizer synchronizer, final String lhsKey, final SyncPolicy syncPolicy) {
		// Sets the direction on the link attribute diff of the first item, then commits the whole
		// diff to that direction's destination side.
		synchronizer.setSyncPolicy(attribute(child(synchronizer.getDiff(), 0), lhsKey), syncPolicy);
		commit(synchronizer, Arrays.asList(synchronizer.getDiff()), EnumSet.of(SyncSide.getDest(syncPolicy)), true);
	}

	@Test
	public void linkedRequirementsAreComparedAndCommittedBothWays() throws Exception {
		// Identical Req links on both sides leave nothing to do.
		assertEquals(SyncPolicy.NOOP, child(links("links", LINKS, LINKS).getDiff(), 0).getSyncPolicy());

		final Synchronizer ltr = links("links", LINKS, "<link target='R3' module='Req'/>");
		commit(ltr, "links", SyncPolicy.LTR);
		// The Design link is kept while R3 is replaced by R1 and R2.
		assertTrue(read(rhsFile).replaceAll("\\s", "").contains("<linkmodule=\"Design\"target=\"D1\"/><linkmodule=\"Req\"target=\"R1\"/><linkmodule=\"Req\"target=\"R2\"/>"));
		ltr.createDiff(new NullProgressMonitor());
		// A fresh diff after the commit finds nothing left to do.
		assertEquals(SyncPolicy.NOOP, ltr.getDiff().getSyncPolicy());

		commit(links("links", "", LINKS), "links", SyncPolicy.RTL);
		assertTrue(read(lhsFile).replaceAll("\\s", "").contains("<testname=\"a\"><linkmodule=\"Req\"target=\"R1\"/><linkmodule=\"Req\"target=\"R2\"/></test>"));

		// The left item lacks this attribute, so committing left to right empties the right's Req
		// links but keeps the Design link.
		commit(links("missing", "", LINKS), "missing", SyncPolicy.LTR);
		assertTrue(read(rhsFile).replaceAll("\\s", "").contains("<issuename=\"a\"><linkmodule=\"Design\"target=\"D1\"/></issue>"));
	}
}
