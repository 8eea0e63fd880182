/*
 * Labels mapping tree nodes. Groups and attribute sets get fixed words. Other mapping items show
 * "left key ↔ right key", plus an identifier marker based on their weight. Remaining objects are
 * named by the content provider of the configured side's sync adapter. No images are supplied.
 */
package com.zalnono.shared.synchronization.ui.provider;

import com.zalnono.shared.synchronization.model.SyncAdapter;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingAttributes;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.synchronizer.Synchronizer;
import com.zalnono.shared.synchronization.utils.Utils;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MappingsLabelProvider extends LabelProvider{

	private static final String ARROW_STRING = 		" \u2194 ";

	private final Synchronizer synchronizer;
	private final SyncSide syncSide;


	public MappingsLabelProvider(Synchronizer synchronizer, SyncSide syncSide) {
		this.synchronizer = synchronizer;
		this.syncSide = syncSide;
	}
	
	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		
		// Tested before the generic AMappingItem branch, so groups and attribute sets keep their
		// fixed words even if they are mapping items.
		if (element instanceof MappingGroup)
			return "Group";
		if (element instanceof MappingAttributes)
			return "Attributes";
		
		
		if (element instanceof AMappingItem)
			return getText((AMappingItem) element);
		
		return getObjectName(element);
	}
	
	public String getText(AMappingItem mappingItem) {
	
		final StringBuilder sb = new StringBuilder();
		
		// Both sides are always shown, whatever side this provider was built for.
		sb.append(mappingItem.getMappingKeyName(synchronizer, SyncSide.LHS));
		sb.append(ARROW_STRING);
		sb.append(mappingItem.getMappingKeyName(synchronizer, SyncSide.RHS));
		
		if(mappingItem instanceof MappingAttribute){
			double weight = ((MappingAttribute)mappingItem).getWeight();
			// A weight at or above REQUIRED_IDENTIFIER adds " [ID]". A weight above NO_IDENTIFIER
			// but below that adds " [id]". Any other weight adds no marker.
			if(weight >= Utils.REQUIRED_IDENTIFIER)
				sb.append(" [ID]");
			else if(weight > Utils.NO_IDENTIFIER)
				sb.append(" [id]");
		}
		
		
		return sb.toString();
	}
	
	private String getObjectName(Object element) {
		
		// Placeholder text is returned instead of a name when no side is configured or that side
		// has no adapter.
		if(syncSide == null) return "<unspecified>";
		SyncAdapter adapter = synchronizer.getSyncAdapter(syncSide);
		if(adapter == null) return "<unknown>";

		return  adapter.getContentProvider().getName(element);
	}

}
