/*
 * Base for the synchronization tests: writes two XML files into a JUnit temporary folder and wires
 * a Synchronizer with XmlContentAdapter on both sides. Its helpers build mappings, run a commit
 * and turn diff trees into readable names. A test calls synchronizer or diff first, which sets
 * lhsFile and rhsFile, then sets directions, calls commit and reads the files to check the result.
 */
package com.zalnono.shared.synchronization;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.xml.XmlContentAdapter;
import com.zalnono.shared.synchronization.xml.XmlFile;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A synchronizer on two XML files of the stand-in data source.
 */
public abstract class SyncTestSupport {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every test starts
	 * with fresh files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This single instance is also used by commit and name, and it finds the file from the object
	 * it is given, so it serves both sides.
	 */
	protected final XmlContentAdapter content = new XmlContentAdapter();
	protected File lhsFile;
	protected File rhsFile;

	protected File write(final String name, final String root) throws Exception {
		final File file = new File(folder.getRoot(), name);
		Files.writeString(file.toPath(), root);
		return file;
	}

	protected String read(final File file) throws Exception {
		return Files.readString(file.toPath());
	}

	/**
	 * Calling this twice in one test rewrites left.xml and right.xml and points lhsFile and
	 * rhsFile at them again.
	 */
	protected Synchronizer synchronizer(final String lhsXml, final String rhsXml) throws Exception {
		lhsFile = write("left.xml", lhsXml);
		rhsFile = write("right.xml", rhsXml);
		final Synchronizer synchronizer = new Synchronizer();
		for (final SyncSide syncSide : SyncSide.values()) {
			synchronizer.setSyncAdapter(syncSide, new SyncAdapter("XML File", null, content, null));
			synchronizer.setSyncData(syncSide, new XmlFile(syncSide == SyncSide.LHS ? lhsFile : rhsFile));
		}
		return synchronizer;
	}

	/**
	 * Items of type "item" on both sides, paired by "name" (required) and compared by "text".
	 */
	protected Synchronizer diff(final String lhsItems, final String rhsItems) throws Exception {
		final Synchronizer synchronizer = synchronizer("<items>" + lhsItems + "</items>", "<items>" + rhsItems + "</items>");
		final MappingGroup group = (MappingGroup) synchronizer.getMapping().create(null);
		map(group, "item", "item");
		map(group.getAttributes(), "name", "name", 1);
		map(group.getAttributes(), "text", "text", 0);
		synchronizer.createDiff(new NullProgressMonitor());
		return synchronizer;
	}

	protected static AMappingItem map(final AMappingItem parent, final String lhsKey, final String rhsKey) {
		final AMappingItem item = parent.create(null);
		item.setMappingKey(SyncSide.LHS, lhsKey);
		item.setMappingKey(SyncSide.RHS, rhsKey);
		return item;
	}

	/**
	 * The cast works only when parent creates attributes, such as a group's getAttributes() or an
	 * attribute that nests another one.
	 */
	protected static MappingAttribute map(final AMappingItem parent, final String lhsKey, final String rhsKey, final double weight) {
		final MappingAttribute attribute = (MappingAttribute) map(parent, lhsKey, rhsKey);
		attribute.setWeight(weight);
		return attribute;
	}

	/**
	 * Commits the diffs to the given sides the way the view's commit does.
	 */
	protected void commit(final Synchronizer synchronizer, final List<DiffTreeItem> diffs, final EnumSet<SyncSide> syncSides, final boolean recursive) {
		// Each chosen side wraps the runner once, so the apply runs innermost and each side's file
		// is saved after it, in the order of syncSides.
		Runnable runner = synchronizer.getApplyDiffRunner(diffs, syncSides, recursive, new NullProgressMonitor());
		for (final SyncSide syncSide : syncSides) {
			runner = content.encloseModelChanges(runner, synchronizer.getSyncData(syncSide));
		}
		runner.run();
	}

	protected static DiffTreeItem child(final DiffTreeItem parent, final int index) {
		return parent.getChilds().get(index);
	}

	/**
	 * The attribute diff of the given left key.
	 */
	protected static DiffItem attribute(final DiffItem parent, final String lhsKey) {
		for (final DiffItem diff : parent.getChildDiffs()) {
			// Only the first match is returned, or null when there is none; a child whose left key
			// is null would make equals throw.
			if (diff.getMappingKey(SyncSide.LHS).equals(lhsKey)) return diff;
		}
		return null;
	}

	/**
	 * "left name|right name" of each child item, "-" for a missing side.
	 */
	protected String pairs(final DiffTreeItem parent) {
		final StringBuilder sb = new StringBuilder();
		for (final DiffTreeItem diff : parent.getChilds()) {
			// Rows are separated by single spaces, with none at the start; a left-only item prints
			// as c|-.
			sb.append(sb.length() == 0 ? "" : " ").append(name(diff, SyncSide.LHS)).append('|').append(name(diff, SyncSide.RHS));
		}
		return sb.toString();
	}

	private String name(final DiffItem diff, final SyncSide syncSide) {
		// getName gives the value of the first attribute, so an item with name and text prints its
		// name, because name sorts before text.
		return diff.getItem(syncSide) == null ? "-" : content.getName(diff.getItem(syncSide));
	}
}
