/*
 * Checks how a Synchronizer pairs items from two XML files by weighted identifier attributes,
 * which attribute keys a mapping group offers, and how path text is decoded line by line. The
 * match helper builds one item group that maps name and text with the given weights, runs
 * createDiff and returns the row string from pairs. Each assertion compares that string with the
 * pairing it expects.
 */
package com.zalnono.shared.synchronization;

import static org.junit.Assert.assertEquals;

import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;

import java.util.Arrays;
import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class MatchingRulesTest extends SyncTestSupport {

	/**
	 * The mapping is built completely before createDiff runs, in the same order diff in
	 * SyncTestSupport uses; weight 1 acts as a required identifier and a weight between 0 and 1 as
	 * an optional one, as the cases below show.
	 */
	private String match(final double nameWeight, final double textWeight, final String lhsItems, final String rhsItems) throws Exception {
		final Synchronizer synchronizer = synchronizer("<items>" + lhsItems + "</items>", "<items>" + rhsItems + "</items>");
		final MappingGroup group = (MappingGroup) synchronizer.getMapping().create(null);
		map(group, "item", "item");
		map(group.getAttributes(), "name", "name", nameWeight);
		map(group.getAttributes(), "text", "text", textWeight);
		synchronizer.createDiff(new NullProgressMonitor());
		return pairs(synchronizer.getDiff());
	}

	/**
	 * In the second case left n with text t pairs with n2: neither name matches, but n2 shares
	 * text t. n1 matches nothing and is left without a partner, so the rows read n|n2 -|n1.
	 */
	@Test
	public void identifierWeightsDecideThePairs() throws Exception {
		// a required identifier that differs vetoes the pair
		assertEquals("a|- -|b", match(1, 0, "<item name='a'/>", "<item name='b'/>"));
		// optional identifiers rank the pairs
		assertEquals("n|n2 -|n1", match(0.1, 0.1, "<item name='n' text='t'/>", "<item name='n1' text='u'/><item name='n2' text='t'/>"));
		// weight 0 takes no part
		assertEquals("a|b", match(0, 0, "<item name='a' text='x'/>", "<item name='b' text='y'/>"));
	}

	/**
	 * t1 has a, b and c, and t2 has b, c and d. The object mapping offers both types, while an
	 * attribute mapping of the group offers only b and c, the keys both types share.
	 */
	@Test
	public void attributeKeysAreThoseEveryObjectMappingOfTheGroupOffers() throws Exception {
		final Synchronizer synchronizer = synchronizer("<r><t1 a='' b='' c=''/><t2 b='' c='' d=''/></r>", "<r/>");
		final MappingGroup group = (MappingGroup) synchronizer.getMapping().create(null);
		final AMappingItem objectMapping = map(group, "t1", null);
		map(group, "t2", null);
		final Object data = synchronizer.getSyncData(SyncSide.LHS);

		assertEquals(Arrays.asList("t1", "t2"), new ArrayList<>(synchronizer.getSyncAdapter(SyncSide.LHS).getMappingKeys(data, objectMapping, SyncSide.LHS)));
		assertEquals(Arrays.asList("b", "c"), new ArrayList<>(synchronizer.getSyncAdapter(SyncSide.LHS).getMappingKeys(data, group.getAttributes().create(null), SyncSide.LHS)));
	}

	@Test
	public void filePathRepresentationDecodesEachUrlLine() {
		// Each line is decoded on its own: the file URL loses its scheme and %20 becomes a space,
		// plain text stays as it is, and the other URL is decoded too. The lines are joined again
		// with CR LF even where the input used a bare LF.
		assertEquals("/tmp/spec one.txt\r\nplain\r\nhttp://host/a b",
				Synchronizer.getFilePathRepresentation("file:///tmp/spec%20one.txt\nplain\r\nhttp://host/a%20b"));
	}
}
