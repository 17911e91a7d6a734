/*
 * A container of text labels laid out in one horizontal row; setLabel creates each label by index,
 * adds it as a batched child and records its default text, and layoutLabels positions and sizes
 * the first nbButtons labels from the menu's own width and height.
 */
package net.po.enceladus.c.choice;

public abstract class Menu extends Container {
	public int selectedIndex = 0, previousIndex = 0;
	public float spacing = 0f;
	public int gap = 2;
	public TextLabel[] labels;
	public int[] labelStates;
	private String[] labelDefaults;
	private int labelCount;

	public Menu(int nbItems, float width, float height) {
		super(null, width, height);
		labels = new TextLabel[nbItems];
		labelDefaults = new String[nbItems];
		labelStates = new int[nbItems];
	}

	/**
	 * Keeps the first default ever recorded for slot i, so later calls change only the visible
	 * text.
	 */
	public final void setLabel(int i, String text) {
		String defaultText = (labelDefaults[i] == null) ? text
				: labelDefaults[i];
		setLabelWithDefault(i, text, defaultText);
	}

	public final void setLabelWithDefault(int i, String text, String defaultText) {
		labels[i] = new TextLabel(text);
		children.add(labels[i]);
		labels[i].batched = true;
		labelDefaults[i] = defaultText;
		labelStates[i] = 0;
		// Recounts slots whose state is 1 from scratch on every call, since labelStates is public
		// and writable.
		labelCount = 0;
		for (int j = 0; j < labelStates.length; j++) {
			if (labelStates[j] == 1)
				labelCount++;
		}
	}

	public final void layoutLabels(int nbButtons) {
		// Splits the width into nbButtons + 1 cells and centres label i on cell boundary i + 1;
		// e.g. width 400 with 3 buttons gives cell 100, item 90, and label 0 at posX + 55.
		float cellWidth = width / (nbButtons + 1);
		float itemWidth = cellWidth - cellWidth * 0.1f;
		float itemHalfWidth = itemWidth * 0.5f;
		float rowHeight = (height > width) ? height * 0.1f : width * 0.1f;

		for (int i = 0; i < nbButtons; i++) {
			labels[i].posX = posX + ((i + 1) * cellWidth - itemHalfWidth);
			labels[i].posY = height * 0.6f;
			labels[i].width = itemWidth;
			labels[i].height = rowHeight;
			labels[i].getTextObject().setFontSize(rowHeight * 0.80f);
			labels[i].getTextObject().style = gap;
		}
	}
}
