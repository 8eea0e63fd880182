package com.zalnono.shared.synchronization.model.mappings;

/**
 * Maps an attribute of the left side to one of the right side; the weight tells how far the
 * attribute identifies an item (see Utils), and nested attribute mappings may follow.
 */
public class MappingAttribute extends AMappingItem {

	/**
	 * Stays 0.0 until set; the deserializer sets it from the stored text.
	 */
	private double weight;

	public MappingAttribute(final AMappingItem parent) {
		super(parent);
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(final double weight) {
		this.weight = weight;
	}

	@Override
	protected AMappingItem newChild() {
		return new MappingAttribute(this);
	}

	@Override
	public boolean isLeaf() {
		// A leaf only while it holds no nested attribute mappings.
		return getChildMappings().isEmpty();
	}
}
