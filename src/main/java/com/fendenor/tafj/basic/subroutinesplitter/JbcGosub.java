package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.intern.LabelData;

/**
 * GOSUB of a JBC program. Consists of a source and target labels.
 */
public class JbcGosub {

	private LabelData sourceLabel;
	private LabelData targetLabel;

	public JbcGosub(LabelData source, LabelData target) {
		sourceLabel = source;
		targetLabel = target;
	}

	// Two GOSUBs are equal when their source and target label names match
	@Override
	public boolean equals(Object other) {
		// Equality compares the rendered "source->target" text, so a null label and a label with
		// an empty name compare as equal. No hashCode override matches this, so hashed collections
		// will not deduplicate GOSUBs.
		return this == other
				|| ((other != null) && (other instanceof JbcGosub)
						&& toString().equals(other.toString()));
	}

	@Override
	/** Display sourceLabelName->targetLabelName */
	public String toString() {
		return getLabelName(sourceLabel) + "->" + getLabelName(targetLabel);
	}

	// *** Accessors ***

	public LabelData getSourceLabel() {
		return sourceLabel;
	}

	public LabelData getTargetLabel() {
		return targetLabel;
	}

	public String getSourceLabelName() {
		return getLabelName(sourceLabel);
	}

	public String getTargetLabelName() {
		return getLabelName(targetLabel);
	}

	// *** Private methods ***

	private String getLabelName(LabelData label) {
		// A null label yields "" rather than failing, so toString and the name accessors never
		// throw.
		String name = "";
		if (label != null) {
			name = label.nameLabel;
		}
		return name;
	}
}
