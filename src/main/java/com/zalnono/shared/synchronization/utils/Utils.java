/*
 * Helpers for building attribute mappings. getMappingGroup finds the group under a root, and
 * createMappingAttribute adds one weighted LHS/RHS key pair to that group. Callers fetch the group
 * first and may pass a null result on, which createMappingAttribute ignores.
 */
package com.zalnono.shared.synchronization.utils;

import com.zalnono.shared.logging.Logger;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.model.mappings.MappingRoot;

import java.util.Iterator;

public class Utils {

    /**
     * Weights stored on each attribute through setWeight in createMappingAttribute.
     */
    public static final double REQUIRED_IDENTIFIER = 1.0;
    public static final double OPTIONAL_IDENTIFIER = 0.1;
    public static final double NO_IDENTIFIER = 0;

    public static MappingGroup getMappingGroup(MappingRoot mappingRoot){

        if( mappingRoot == null || mappingRoot.getChildMappings() == null) {
            Logger.debug("Synchronizer has no MappingRoot or childs");
            return null;
        }

        // only the first child of the root is considered
        Iterator<AMappingItem> it = mappingRoot.getChildMappings().iterator();
        // An empty child collection yields null without logging, unlike the null cases above.
        if ( !it.hasNext() ) {
            return null;
        }
        AMappingItem mapItem = it.next();

        // Null is returned when the first child is not a group, even if a later child is one.
        if ( !(mapItem instanceof MappingGroup) ) {
            Logger.error("MappingRoot has a child which is not a group");
            return null;
        } else {
            return (MappingGroup) mapItem;
        }
    }

    public static void createMappingAttribute(MappingGroup group, String lhsKey, String rhsKey, double identifierWeight){
        if (group == null || group.getAttributes() == null ) return;

        AMappingItem newAttrItem = group.getAttributes().create(null);
        newAttrItem.setMappingKey(SyncSide.LHS, lhsKey);
        newAttrItem.setMappingKey(SyncSide.RHS, rhsKey);
        // The created item is cast so that its weight can be set.
        MappingAttribute newAttr = (MappingAttribute) newAttrItem;
        newAttr.setWeight(identifierWeight);
    }

}
