package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.ISyncContentAdapter;
import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.model.mappings.MappingRoot;
import com.zalnono.shared.synchronization.utils.DefaultMappings;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds both sides of one synchronization (adapter and data), the mapping between them, the last
 * diff and the rules for its sync policies.
 */
public class Synchronizer {

	/**
	 * A right-hand key with this name counts as offered even when the adapter does not list it.
	 */
	private static final String LINKED_REQUIREMENTS = "Linked requirements";

	private final SyncPair<SyncAdapter> syncAdapters = new SyncPair<SyncAdapter>();
	private final SyncPair<Object> syncData = new SyncPair<Object>();
	private final MappingRoot mapping = new MappingRoot();
	private DiffTreeItem diff;
	/**
	 * The list passed to the setter is kept, not copied.
	 */
	private List<String> selectedLinkTablesIDs = new LinkedList<String>();

	/**
	 * @return whether the adapter has changed
	 */
	public boolean setSyncAdapter(final SyncSide syncSide, final SyncAdapter syncAdapter) {
		// Compared by identity, so an equal but distinct adapter counts as a change.
		if (syncAdapters.getValue(syncSide) == syncAdapter) return false;
		syncAdapters.setValue(syncSide, syncAdapter);
		return true;
	}

	/**
	 * @return whether the data has changed
	 */
	public boolean setSyncData(final SyncSide syncSide, final Object data) {
		// Compared by identity, so equal but distinct data counts as a change.
		if (syncData.getValue(syncSide) == data) return false;
		syncData.setValue(syncSide, data);
		return true;
	}

	public SyncAdapter getSyncAdapter(final SyncSide syncSide) {
		return syncAdapters.getValue(syncSide);
	}

	public ISyncContentAdapter getSyncContentAdapter(final SyncSide syncSide) {
		final SyncAdapter syncAdapter = getSyncAdapter(syncSide);
		// Null while the side has no adapter.
		return syncAdapter == null ? null : syncAdapter.getContentProvider();
	}

	public Object getSyncData(final SyncSide syncSide) {
		return syncData.getValue(syncSide);
	}

	public MappingRoot getMapping() {
		return mapping;
	}

	public DiffTreeItem getDiff() {
		return diff;
	}

	/**
	 * The names of both data sources, e.g. "left.xml ↔ right.xml".
	 */
	public String getDescription() {
		return getDataName(SyncSide.LHS) + " \u2194 " + getDataName(SyncSide.RHS);
	}

	private String getDataName(final SyncSide syncSide) {
		// Needs an adapter on the side.
		return getSyncContentAdapter(syncSide).getName(getSyncData(syncSide));
	}

	public List<String> getSelectedLinkTablesIDs() {
		return selectedLinkTablesIDs;
	}

	public void setSelectedLinkTablesIDs(final List<String> selectedLinkTablesIDs) {
		this.selectedLinkTablesIDs = selectedLinkTablesIDs;
	}

	public void createDiff(final IProgressMonitor monitor) {
		final CreateDiffRunner runner = new CreateDiffRunner(this, monitor);
		runner.run();
		// The diff is replaced only after the runner has finished.
		diff = runner.getDiff();
	}

	public ApplyDiffRunner getApplyDiffRunner(final Collection<DiffTreeItem> diffs, final EnumSet<SyncSide> syncSides, final boolean recursive, final IProgressMonitor monitor) {
		return new ApplyDiffRunner(this, diffs, syncSides, recursive, monitor);
	}

	/**
	 * Reloads both data sources from their store.
	 */
	public void refresh() {
		syncData.refresh();
	}

	public AMappingItem getBestMatchingMapping(final DiffTreeItem parent, final SyncPair<Object> items) {
		return getBestMatchingMapping(parent, items.getValue(SyncSide.LHS), items.getValue(SyncSide.RHS));
	}

	/**
	 * The first object mapping that fits both items, else the first that fits one of them; null
	 * when none fits.
	 */
	public AMappingItem getBestMatchingMapping(final DiffTreeItem parent, final Object lhsItem, final Object rhsItem) {
		AMappingItem oneSided = null;
		for (final AMappingItem group : mapping.getChildMappings()) {
			for (final AMappingItem objectMapping : group.getChildMappings()) {
				final boolean lhsMatches = isMappingMatches(objectMapping, lhsItem, SyncSide.LHS);
				final boolean rhsMatches = isMappingMatches(objectMapping, rhsItem, SyncSide.RHS);
				if (lhsMatches && rhsMatches) return objectMapping;
				// Groups and objects are searched in list order; the first full match returns at
				// once, and only the first one-sided match is kept.
				if (oneSided == null && (lhsMatches || rhsMatches)) oneSided = objectMapping;
			}
		}
		return oneSided;
	}

	public boolean isMappingMatches(final AMappingItem mapping, final Object item, final SyncSide syncSide) {
		// A null item never matches, and the adapter is not asked.
		return item != null && getSyncContentAdapter(syncSide).matchesMappingKey(item, mapping.getMappingKey(syncSide));
	}

	/**
	 * Sums up the policies of the whole diff again.
	 */
	public void updateSyncPolicy(final boolean recursive, final boolean reset) {
		updateSyncPolicy(diff, recursive, reset);
	}

	/**
	 * Updates the diff and its attribute diffs, but not its child items.
	 */
	public void updateSyncPolicy(final DiffItem diffItem, final boolean reset) {
		updateSyncPolicy(diffItem, false, reset);
	}

	/**
	 * Attribute values get NOOP when equal (both compared in their file path form where they hold a
	 * URL) and UNKNOWN otherwise, items present on one side only
	 * UNKNOWN; with reset these are computed afresh, without it a chosen direction is kept. Items on
	 * both sides sum up their attribute diffs and child items.
	 *
	 * @param recursive
	 *            whether child items are updated too
	 */
	public void updateSyncPolicy(final DiffItem diffItem, final boolean recursive, final boolean reset) {
		// Does nothing while there is no diff, for example before createDiff.
		if (diffItem == null) return;
		// Children are updated first, so the summing below reads their fresh policies.
		for (final DiffItem childDiff : diffItem.getChildDiffs()) {
			updateSyncPolicy(childDiff, recursive, reset);
		}
		if (recursive && diffItem instanceof DiffTreeItem) {
			for (final DiffTreeItem child : ((DiffTreeItem) diffItem).getChilds()) {
				updateSyncPolicy(child, true, reset);
			}
		}

		// True when exactly one side is present; both missing is not one-sided.
		final boolean oneSided = (diffItem.getItem(SyncSide.LHS) == null) != (diffItem.getItem(SyncSide.RHS) == null);
		final boolean isValue = !(diffItem instanceof DiffTreeItem) && diffItem.isLeaf();
		if (isValue || oneSided) {
			// Without reset a chosen direction is kept; a null policy is always computed.
			if (reset || diffItem.getSyncPolicy() == null) {
				// One-sided values never compare equal, so they get UNKNOWN.
				diffItem.setSyncPolicy(isValue && isEqual(diffItem) ? SyncPolicy.NOOP : SyncPolicy.UNKNOWN);
			}
			return;
		}

		final List<DiffItem> children = new ArrayList<DiffItem>(diffItem.getChildDiffs());
		if (diffItem instanceof DiffTreeItem) {
			children.addAll(((DiffTreeItem) diffItem).getChilds());
		}
		// Composite items are recomputed even without reset.
		diffItem.setSyncPolicy(sumUp(children));
	}

	private SyncPolicy sumUp(final List<DiffItem> children) {
		// An empty list gives NOOP. [NOOP, LTR, LTR] gives LTR, [LTR, RTL] gives MERGE, and any
		// UNKNOWN returns UNKNOWN at once.
		SyncPolicy sum = SyncPolicy.NOOP;
		for (final DiffItem child : children) {
			final SyncPolicy policy = child.getSyncPolicy();
			if (policy == SyncPolicy.UNKNOWN) return SyncPolicy.UNKNOWN;
			if (policy == SyncPolicy.NOOP || policy == sum) continue;
			sum = sum == SyncPolicy.NOOP ? policy : SyncPolicy.MERGE;
		}
		return sum;
	}

	private boolean isEqual(final DiffItem diffItem) {
		final Object lhsItem = diffItem.getItem(SyncSide.LHS);
		final Object rhsItem = diffItem.getItem(SyncSide.RHS);
		// Both missing counts as equal; only one missing counts as unequal.
		if (lhsItem == null || rhsItem == null) return lhsItem == rhsItem;
		final String lhsValue = getFilePathForm(getSyncContentAdapter(SyncSide.LHS).getValue(lhsItem));
		final String rhsValue = getFilePathForm(getSyncContentAdapter(SyncSide.RHS).getValue(rhsItem));
		// Two null values are equal.
		return lhsValue == null ? rhsValue == null : lhsValue.equals(rhsValue);
	}

	/**
	 * A value holding a file: or http URL in its file path form, any other value as it is.
	 */
	public static String getFilePathForm(final String value) {
		// "http" matches anywhere in the value, so https URLs are included.
		return value != null && (value.contains("file:") || value.contains("http")) ? getFilePathRepresentation(value) : value;
	}

	/**
	 * Sets the direction on the diff and on those of its attribute diffs that allow it.
	 */
	public void setSyncPolicy(final DiffItem diffItem, final SyncPolicy syncPolicy) {
		// When disallowed nothing changes, and the attribute diffs are not visited.
		if (!isSyncPolicyAllowed(diffItem, syncPolicy)) return;
		diffItem.setSyncPolicy(syncPolicy);
		for (final DiffItem childDiff : diffItem.getChildDiffs()) {
			setSyncPolicy(childDiff, syncPolicy);
		}
	}

	/**
	 * @return whether the direction is allowed for any of the diffs
	 */
	public boolean isSyncPolicyAllowed(final List<DiffItem> diffItems, final SyncPolicy syncPolicy) {
		for (final DiffItem diffItem : diffItems) {
			if (isSyncPolicyAllowed(diffItem, syncPolicy)) return true;
		}
		return false;
	}

	/**
	 * A direction is allowed where there is a change and the destination can be written, and not
	 * while an enclosing item is missing on the destination without carrying that direction itself
	 * (the commit creates such an item first).
	 */
	public boolean isSyncPolicyAllowed(final DiffItem diffItem, final SyncPolicy syncPolicy) {
		final SyncSide destSyncSide = SyncSide.getDest(syncPolicy);
		// Policies with no destination side, and diffs with nothing to change, are never allowed.
		if (destSyncSide == null || diffItem.getSyncPolicy() == SyncPolicy.NOOP) return false;
		for (DiffItem d = diffItem.getParent(); d != null; d = d.getParent()) {
			// Every enclosing item missing on the destination must carry the same direction.
			if (d.getItem(destSyncSide) == null && d.getSyncPolicy() != syncPolicy) return false;
		}
		Object destObject = null;
		// The nearest destination object is the item itself or its closest ancestor present there;
		// it is null when none is.
		for (DiffItem d = diffItem; d != null && destObject == null; d = d.getParent()) {
			destObject = d.getItem(destSyncSide);
		}
		return !getSyncContentAdapter(destSyncSide).isReadOnly(destObject, diffItem.getMappingKey(destSyncSide));
	}

	/**
	 * Drops the mapping items whose key a side no longer offers for its data.
	 *
	 * @return whether anything was dropped
	 */
	public boolean cleanupMapping() {
		// Without both adapters nothing is checked or dropped.
		if (getSyncAdapter(SyncSide.LHS) == null || getSyncAdapter(SyncSide.RHS) == null) return false;
		boolean changed = false;
		for (final AMappingItem group : mapping.getChildMappings()) {
			changed |= cleanupMapping(group);
			// The attribute container is not among the group's children, so it is cleaned
			// separately.
			changed |= cleanupMapping(((MappingGroup) group).getAttributes());
		}
		return changed;
	}

	private boolean cleanupMapping(final AMappingItem parent) {
		boolean changed = false;
		// A copy, because item.remove() changes the parent's list during the loop.
		for (final AMappingItem item : new ArrayList<AMappingItem>(parent.getChildMappings())) {
			if (isKeyOffered(item, SyncSide.LHS) && isKeyOffered(item, SyncSide.RHS)) {
				// Children are checked only when the parent is kept; a removed item takes its
				// whole subtree with it.
				changed |= cleanupMapping(item);
			} else {
				item.remove();
				changed = true;
			}
		}
		return changed;
	}

	private boolean isKeyOffered(final AMappingItem item, final SyncSide syncSide) {
		final String key = item.getMappingKey(syncSide);
		// A null key counts as offered, so unfinished mappings survive the cleanup.
		return key == null || (syncSide == SyncSide.RHS && key.equals(LINKED_REQUIREMENTS))
				|| getSyncAdapter(syncSide).getMappingKeys(getSyncData(syncSide), item, syncSide).contains(key);
	}

	/**
	 * @return true while there is no group, a group lacks an object or attribute mapping, or an
	 *         item lacks a key
	 */
	public boolean isMappingIncomplete() {
		if (mapping.getChildMappings().isEmpty()) return true;
		for (final AMappingItem group : mapping.getChildMappings()) {
			final AMappingItem attributes = ((MappingGroup) group).getAttributes();
			if (group.getChildMappings().isEmpty() || attributes.getChildMappings().isEmpty()
					|| lacksKey(group) || lacksKey(attributes)) {
				return true;
			}
		}
		return false;
	}

	private boolean lacksKey(final AMappingItem parent) {
		for (final AMappingItem item : parent.getChildMappings()) {
			// Nested attribute mappings are checked too.
			if (item.getMappingKey(SyncSide.LHS) == null || item.getMappingKey(SyncSide.RHS) == null || lacksKey(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a group whose object mapping pairs the first item type of each side, with the default
	 * attribute mappings the sides offer.
	 */
	public void loadDefaultMapping() {
		// Root.create gives a group, and group.create gives its object mapping.
		final AMappingItem objectMapping = mapping.create(null).create(null);
		for (final SyncSide syncSide : SyncSide.values()) {
			final Collection<String> keys = getSyncAdapter(syncSide).getMappingKeys(getSyncData(syncSide), objectMapping, syncSide);
			// A side that offers no keys keeps a null key.
			if (!keys.isEmpty()) {
				objectMapping.setMappingKey(syncSide, keys.iterator().next());
			}
		}
		DefaultMappings.addJiraDefaultMapping(mapping);
		// Drops the default mappings that the sides do not offer.
		cleanupMapping();
	}

	/**
	 * Shows each line that holds a file: or http URL in its decoded plain form, e.g.
	 * "file:/tmp/a%20b.txt" as "/tmp/a b.txt"; lines are joined by CR LF.
	 */
	public static String getFilePathRepresentation(final String value) {
		// Accepts LF or CR LF input; the output is always joined by CR LF. Example: "a\nb" becomes
		// "a\r\nb".
		final String[] lines = value.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			final int fileIndex = lines[i].indexOf("file:");
			if (fileIndex >= 0) {
				lines[i] = decode(lines[i].substring(fileIndex + "file:".length())).replaceFirst("^/{2,}", "/");
			} else if (lines[i].contains("http")) {
				// The whole trimmed line is decoded, not just the URL.
				lines[i] = decode(lines[i].trim());
			}
		}
		return String.join("\r\n", lines);
	}

	private static String decode(final String url) {
		try {
			// "+" is escaped first so it stays a plus instead of becoming a space; malformed
			// escapes such as "a%2" return the input undecoded.
			return URLDecoder.decode(url.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (final IllegalArgumentException e) {
			return url;
		}
	}
}
