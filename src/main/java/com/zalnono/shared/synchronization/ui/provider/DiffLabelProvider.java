/*
 * Renders each diff row as "left text, arrow, right text", with an overlay icon from Images. The
 * arrow reflects the sync policy. The side the arrow points to is drawn, together with the arrow,
 * in dark gray italics. Each side's text comes from that side's content adapter, obtained through
 * the synchronizer. Collection elements show the attributes icon and the word "Attributes".
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.model.ISyncContentAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.synchronizer.DiffItem;
import com.zalnono.shared.synchronization.synchronizer.DiffTreeItem;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.ui.Images;

import java.util.Collection;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for {@link DiffItem}s.
 *
 */
public class DiffLabelProvider extends StyledCellLabelProvider {

	private static final String 	LTR_STRING = 		" \u2192 ";
	private static final String 	RTL_STRING = 		" \u2190 ";
	private static final String 	UNKNOWN_STRING = 	" \u2194 ";
	private static final String		EMPTY_STRING =		"{}";

	/**
	 * System colors belong to the display and need no disposal.
	 */
	private final static Color 	VALUE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

	private final static int 	VALUE_STYLE = SWT.ITALIC;

	final Synchronizer synchronizer;

	public DiffLabelProvider(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}


	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// Elements that are neither diffs nor collections get no text or image set.
		if (element instanceof DiffItem)
			update(cell, (DiffItem) element);
		else if (element instanceof Collection) {
			cell.setImage(Images.ATTRIBUTES);
			cell.setText("Attributes");
		}
	}

	public void update(ViewerCell cell, DiffItem diff) {

		cell.setImage(Images.getImage(diff.getSyncInfo()));
		setText(cell, diff);

	}

	public void setText(ViewerCell cell, DiffItem diff){


		String lhsValue = getText(diff, SyncSide.LHS);
		String rhsValue = getText(diff, SyncSide.RHS);

		// Only the left value gets the file rewrite. The test looks at the whole string, including
		// the "keyName: " prefix, so a key name containing "http" also triggers it.
		if(lhsValue != null && (lhsValue.contains("file:") || lhsValue.contains("http")))
			lhsValue = "[Tag] File: "+Synchronizer.getFilePathRepresentation(lhsValue).replace("\r\n", ", ");

		// Only "\r\n" pairs become ", ". The guard on "\n" just skips the replace when there is no
		// line break.
		if(rhsValue != null && rhsValue.contains("\n"))
			rhsValue = (rhsValue.replace("\r\n", ", "));

		if(diff.getSyncPolicy() == SyncPolicy.LTR){
			cell.setText(new StringBuilder(lhsValue).append(LTR_STRING).append(rhsValue).toString());
			// Example: left "a: 1" and right "b: 2" are 4 characters each, and the arrow is 3. The
			// range then starts at 4 and is 7 long, covering the arrow and the right value.
			cell.setStyleRanges(getStyle(lhsValue.length(), LTR_STRING.length()+ rhsValue.length()));
		} else if(diff.getSyncPolicy() == SyncPolicy.RTL){
			cell.setText(new StringBuilder(lhsValue).append(RTL_STRING).append(rhsValue).toString());
			// With the same example, the range starts at 0 and is 7 long, covering the left value
			// and the arrow.
			cell.setStyleRanges(getStyle(0, lhsValue.length() + RTL_STRING.length()));
		} else{
			cell.setText(new StringBuilder(lhsValue).append(UNKNOWN_STRING).append(rhsValue).toString());
			// An empty array clears any ranges left from an earlier update of the same cell.
			cell.setStyleRanges(new StyleRange[0]);
		}

	}

	/**
	 * Builds "keyName: content". The content is "{}" when that side's item is null, the adapter's
	 * name for tree items, and the adapter's value for leaf diffs.
	 */
	private String getText(DiffItem diff, SyncSide syncSide) {
		ISyncContentAdapter syncContent = synchronizer.getSyncContentAdapter(syncSide);
		Object item = diff.getItem(syncSide);

		StringBuilder sb = new StringBuilder();

		String mappingKey = diff.getMappingKey(syncSide);
		String mappingKeyName = syncContent.getName(mappingKey);
		sb.append(mappingKeyName).append(": ");

		if (item == null)
			sb.append(EMPTY_STRING);
		else if (diff instanceof DiffTreeItem)
			sb.append(syncContent.getName(item));
		else
			sb.append(syncContent.getValue(item));

		return sb.toString();
	}


	/**
	 * A single range with a gray foreground and no background.
	 */
	private StyleRange[] getStyle(int beginIndex, int length){
		return new StyleRange[]{new StyleRange(beginIndex, length, VALUE_COLOR, null, VALUE_STYLE)};
	}

}
