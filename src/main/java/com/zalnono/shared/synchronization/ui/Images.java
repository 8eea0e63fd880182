/*
 * Loads the plugin's fixed icons once, when the class is first used, and keeps them as shared
 * constants. It also builds icons for sync states: each one is the ITEM icon with up to two small
 * overlays. The sync info type is drawn top right and the sync policy bottom right. Those
 * composite icons are made on first request and cached per SyncInfo key, so later requests with an
 * equal key get the same Image instance. The policy-only overload wraps the policy in a SyncInfo
 * and goes through the same cache.
 */
package com.zalnono.shared.synchronization.ui;

import com.zalnono.shared.synchronization.Activator;
import com.zalnono.shared.synchronization.synchronizer.SyncInfo;
import com.zalnono.shared.synchronization.synchronizer.SyncPolicy;
import com.zalnono.shared.ui.utils.ImageBuilder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class Images {
    public final static Image SYNC_WIZARD = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/syncwizard.gif"); //$NON-NLS-1$
    public final static Image SYNC_VIEW = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/syncview.gif"); //$NON-NLS-1$
    public final static Image ITEM = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/item.gif"); //$NON-NLS-1$
    public final static Image ATTRIBUTES = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/attributes.gif"); //$NON-NLS-1$

    public final static Image RELOAD = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/reload.gif"); //$NON-NLS-1$
    public final static Image COMMIT = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/commit.gif"); //$NON-NLS-1$
    public final static Image COMMIT_LTR = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/commit_ltr.gif"); //$NON-NLS-1$
    public final static Image COMMIT_RTL = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/commit_rtl.gif"); //$NON-NLS-1$

    public final static Image COLLAPSEALL = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/collapseall.gif"); //$NON-NLS-1$
    public final static Image EXPANDALL = ImageBuilder.newImage(Activator.PLUGIN_ID, "icons/expandall.gif"); //$NON-NLS-1$

    /**
     * Entries are only ever added here, so each cached image lives as long as the class. Lookups
     * depend on how SyncInfo defines equality.
     */
    private final static Map<SyncInfo, Image> SYNC_IMAGES = new HashMap<SyncInfo, Image>();

    public static Image getImage(SyncPolicy syncPolicy){
        // The key is built from the policy alone, so a policy-only icon is cached like any other
        // entry.
        return getImage(new SyncInfo(syncPolicy, null));
    }

	public static Image getImage(SyncInfo syncInfo) {
		Image img = SYNC_IMAGES.get(syncInfo);
		// On a miss the icon is created and stored, so the next call with an equal key returns
		// this same instance.
		if(img == null){
			img = createOverlayImage(syncInfo);
			SYNC_IMAGES.put(syncInfo, img);
		}
		return img;
	}

	private static Image createOverlayImage(SyncInfo syncInfo) {
		// Either field may be null. A null descriptor leaves that position undecorated, because
		// DecorationOverlayIcon skips null overlays.
		ImageDescriptor syncInfoImgDescr = syncInfo.syncInfoType == null ? null : ImageBuilder.getImageDescriptor(Activator.PLUGIN_ID, "icons/overlay/" + syncInfo.syncInfoType.imgFileName);
		ImageDescriptor syncPolicyImgDescr = syncInfo.syncPolicy == null ? null : ImageBuilder.getImageDescriptor(Activator.PLUGIN_ID, "icons/overlay/" + syncInfo.syncPolicy.imgFileName);

		// sync info overlay top right, sync policy overlay bottom right
		ImageDescriptor[] descriptors = new ImageDescriptor[5];
		// The array slots are indexed by IDecoration position constants. Every other slot stays
		// null, so nothing is drawn there.
		descriptors[IDecoration.TOP_RIGHT] = syncInfoImgDescr;
		descriptors[IDecoration.BOTTOM_RIGHT] = syncPolicyImgDescr;

		// createImage allocates a new SWT image on each call, which is why getImage caches the
		// result.
		return new DecorationOverlayIcon(ITEM, descriptors).createImage();
	}


}
