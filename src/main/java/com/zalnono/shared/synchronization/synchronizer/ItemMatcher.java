/*
 * Pairs the child objects of a diff tree item's LHS and RHS. Each LHS/RHS combination gets a score
 * from its best mapping, or -1 when it cannot match; the highest free score is taken until no
 * eligible cell remains, and leftovers on either side become one-sided pairs. The matching list is
 * built on the first call to size, getSyncPairs or getSyncPairMappings and cached like the derived
 * lists, so indexes agree between them.
 */
package com.zalnono.shared.synchronization.synchronizer;

import com.zalnono.shared.synchronization.model.SyncPair;
import com.zalnono.shared.synchronization.model.SyncSide;
import com.zalnono.shared.synchronization.model.mappings.AMappingItem;
import com.zalnono.shared.synchronization.model.mappings.MappingAttribute;
import com.zalnono.shared.synchronization.model.mappings.MappingGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ItemMatcher {

    private final Synchronizer synchronizer;

    private final List<?>        lhsItems;
    private final List<?>        rhsItems;
    /**
     * Score per LHS row and RHS column; -1 bars the combination, while 0 and above are candidates.
     */
    private final double[][]     matchingPoints;
    /**
     * Mapping found for each cell, kept so matched pairs reuse it without another lookup.
     */
    private final AMappingItem[][] mappings;

    /**
     * Each entry holds an LHS and an RHS index, -1 for a side without counterpart; matched pairs
     * come first in the order picked, then unmatched LHS and then unmatched RHS in index order.
     */
    private List<int[]>          matchingList;
    private List<SyncPair<Object>> syncPairs;
    private List<AMappingItem> syncPairMappings;
    private DiffTreeItem diffTreeItem;
    
    public ItemMatcher(Synchronizer synchronizer, DiffTreeItem diffTreeItem) {
        this.synchronizer = synchronizer;
        this.diffTreeItem = diffTreeItem;
        lhsItems       = getChildItems(SyncSide.LHS, diffTreeItem);
        rhsItems       = getChildItems(SyncSide.RHS, diffTreeItem);
        matchingPoints = new double[lhsItems.size()][rhsItems.size()];
        mappings       = new AMappingItem[lhsItems.size()][rhsItems.size()];
    }

    private ArrayList<?> getChildItems(SyncSide syncSide, DiffTreeItem diffTreeItem) {
        Object item = diffTreeItem.getItem(syncSide);
        if (item == null) {
            // A missing item gives zero rows or columns, so each child of the other side ends up
            // unmatched.
            return new ArrayList(0);
        }
        // Copied into an ArrayList so children can be fetched by index.
        return new ArrayList<Object>(synchronizer.getSyncContentAdapter(syncSide).getChildItems(item));
    }
    
    public int size() {
        loadMatchingList();
        return matchingList.size();
    }
    
    public SyncPair<Object> getSyncPair(int index) {
        return getSyncPairs().get(index);
    }
    
    public List<SyncPair<Object>> getSyncPairs() {
        if (syncPairs != null) return syncPairs;
        
        loadMatchingList();
        syncPairs = new ArrayList<SyncPair<Object>>(matchingList.size());

        int lhsIndex, rhsIndex;
        Object lhsItem, rhsItem;
        for (int[] indexes : matchingList) {
            lhsIndex = indexes[SyncSide.LHS.getIndex()];
            rhsIndex = indexes[SyncSide.RHS.getIndex()];
            lhsItem = (lhsIndex < 0)? null : lhsItems.get(lhsIndex);
            rhsItem = (rhsIndex < 0)? null : rhsItems.get(rhsIndex);
            syncPairs.add(new SyncPair<Object>(lhsItem, rhsItem));
        }
        return syncPairs;
    }

    public AMappingItem getSyncPairMapping(int index) {
    	return getSyncPairMappings().get(index);
    }
    
    public List<AMappingItem> getSyncPairMappings() {
        if (syncPairMappings != null) return syncPairMappings;
        
        loadMatchingList();
        syncPairMappings = new ArrayList<AMappingItem>(matchingList.size());

        int lhsIndex, rhsIndex;
        for (int i = 0; i< matchingList.size(); i++) {
            lhsIndex = matchingList.get(i)[SyncSide.LHS.getIndex()];
            rhsIndex = matchingList.get(i)[SyncSide.RHS.getIndex()];
            if (lhsIndex < 0 || rhsIndex < 0) {
            	// One-sided pairs have no matrix cell, so the synchronizer is asked for a mapping
            	// for the pair directly.
            	syncPairMappings.add(synchronizer.getBestMatchingMapping(diffTreeItem, getSyncPair(i)));
            } else {
            	syncPairMappings.add(mappings[lhsIndex][rhsIndex]);
            }
        }
        return syncPairMappings;
    }
    
    private void loadMatchingList() {
        if (matchingList != null) return;
        
        loadMatchingMatrix();
        matchingList = new LinkedList<int[]>();

        Collection<Integer> coveredRhs = new HashSet<Integer>();
        Collection<Integer> coveredLhs = new HashSet<Integer>();
        
        int[] bestCell;
        // Each round covers one LHS row and one RHS column, so the loop runs at most min(lhs, rhs)
        // times.
        while ((bestCell = getBestCell(matchingPoints, coveredLhs, coveredRhs)) != null) {
            coveredLhs.add(bestCell[SyncSide.LHS.getIndex()]);
            coveredRhs.add(bestCell[SyncSide.RHS.getIndex()]);
            matchingList.add(bestCell);
        }
        
        for (int lhsIndex = 0; lhsIndex < lhsItems.size(); lhsIndex++) {
            if (!coveredLhs.contains(lhsIndex)) {
                coveredLhs.add(lhsIndex);
                matchingList.add(new int[]{lhsIndex, -1});
            }
        }

        for (int rhsIndex = 0; rhsIndex < rhsItems.size(); rhsIndex++) {
            if (!coveredRhs.contains(rhsIndex)) {
                coveredRhs.add(rhsIndex);
                matchingList.add(new int[]{-1, rhsIndex});
            }
        }
    }
    
    /**
     * Returns the highest non-negative cell whose row and column are both uncovered, or null. Ties
     * keep the first cell found: for scores [[2, 5], [5, 1]] the first pick is row 0 column 1,
     * since row 1 column 0 only equals 5, and row 1 column 0 follows next.
     */
    private int[] getBestCell(double[][] matchingMatrix, Collection<Integer> coveredLhs, Collection<Integer> coveredRhs) {
        int[] bestCell = null;
        for (int lhsIndex = 0; lhsIndex < matchingMatrix.length; lhsIndex ++) {
            if (coveredLhs.contains(lhsIndex)) continue;
            for (int rhsIndex = 0; rhsIndex < matchingMatrix[lhsIndex].length; rhsIndex++) {
                if (matchingMatrix[lhsIndex][rhsIndex] < 0 || coveredRhs.contains(rhsIndex)) continue; 
                if (bestCell == null || matchingMatrix[bestCell[0]][bestCell[1]] < matchingMatrix[lhsIndex][rhsIndex]) {
                    bestCell = new int[]{lhsIndex, rhsIndex};
                }
            }
        }
        
        return bestCell;
    }

    private void loadMatchingMatrix() {
    	for (int lhsIndex = 0; lhsIndex < lhsItems.size(); lhsIndex++) {
    		for (int rhsIndex = 0; rhsIndex < rhsItems.size(); rhsIndex++) {
    			loadMatchingPoints(lhsIndex, rhsIndex);
    		}
    	}
    }

    private void loadMatchingPoints(int lhsIndex, int rhsIndex) {
    	Object lhsItem = lhsItems.get(lhsIndex);
    	Object rhsItem = rhsItems.get(rhsIndex);
    	AMappingItem mapping = synchronizer.getBestMatchingMapping(diffTreeItem, lhsItem, rhsItem);
    	// A cell is scored only if a mapping exists and accepts both items on their own side.
    	if (mapping != null && synchronizer.isMappingMatches(mapping, lhsItem, SyncSide.LHS) &&
    			synchronizer.isMappingMatches(mapping, rhsItem, SyncSide.RHS)) {
        	matchingPoints[lhsIndex][rhsIndex] = getMatchingPoints(lhsItem, rhsItem, ((MappingGroup)mapping.getParent()).getAttributes());
        } else {
        	matchingPoints[lhsIndex][rhsIndex] = -1;
        }
    	
    	mappings[lhsIndex][rhsIndex] = mapping;
    }

    /**
     * Scores recursively over the attribute mapping tree. A leaf of weight 0 counts 0; otherwise
     * its LHS value, converted by getFilePathForm, is compared with the raw RHS value: equal
     * scores the weight, unequal scores 0 below weight 1 and -1 from 1 up, vetoing the pair. An
     * inner node returns its weight times its children's sum, or -1 on any veto. Weight 2 over
     * children weighted 1 and 0.5: both equal gives 3, the second differing gives 2, the first
     * differing gives -1.
     */
    private double getMatchingPoints(final Object lhsItem, final Object rhsItem, final MappingAttribute parentMappingItem) {
        double points = 0, weight;
        if (parentMappingItem == null) return points;
        
        if (parentMappingItem.getChildMappings().isEmpty()) {
        	weight = parentMappingItem.getWeight();
            if (weight == 0) return 0;

            String lhsValue = Synchronizer.getFilePathForm(synchronizer.getSyncContentAdapter(SyncSide.LHS).getValue(lhsItem));
            String rhsValue = synchronizer.getSyncContentAdapter(SyncSide.RHS).getValue(rhsItem);
            if (lhsValue != null && rhsValue != null && lhsValue.equals(rhsValue)) {
                return weight;
            } else {
                return (weight < 1)? 0 : -1;
            }
        }

        Object lhsAttr, rhsAttr;
        double childPoints;
        for (AMappingItem mappingItem : parentMappingItem.getChildMappings()) {
			lhsAttr = getAttribute(SyncSide.LHS, lhsItem, mappingItem);
			rhsAttr = getAttribute(SyncSide.RHS, rhsItem, mappingItem);
			childPoints = getMatchingPoints(lhsAttr, rhsAttr, (MappingAttribute)mappingItem);
			if (childPoints < 0)         return -1;
			points += childPoints;
		}
        return parentMappingItem.getWeight()*points;
	}

    private Object getAttribute(final SyncSide syncSide, final Object item, AMappingItem mappingItem) {
		if (item == null) return null;
		return synchronizer.getSyncContentAdapter(syncSide).getAttribute(item, mappingItem.getMappingKey(syncSide));
	}
}
