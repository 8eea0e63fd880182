/*
 * Seeds a mapping root's first group with two attribute mappings: one weighted as a required
 * identifier, and one with zero weight.
 */
package com.zalnono.shared.synchronization.utils;

import com.zalnono.shared.synchronization.model.mappings.MappingGroup;
import com.zalnono.shared.synchronization.model.mappings.MappingRoot;

public class DefaultMappings {

    public static void addJiraDefaultMapping (MappingRoot mappingRoot) {

        // When the root has no usable group, this is null and both calls below add nothing.
        MappingGroup group = Utils.getMappingGroup(mappingRoot);

        Utils.createMappingAttribute(group, "TestItemName", "attr-summary", Utils.REQUIRED_IDENTIFIER);
        Utils.createMappingAttribute(group, "tag-TestCaseSpecification", "attr-description", Utils.NO_IDENTIFIER);

    }

}
