/*
 * Presents a wizard step where the user picks how delay times are handled: none, zero mean, or
 * tied to another named item. The choice is written into a shared DelayTimeKind. The three radio
 * buttons share one ButtonGroup, and each click runs actionPerformed, which copies the selection
 * into options.mode and shows the tie row only for the tie choice. onEnter refreshes the
 * refraction context and refills the tie combo, and onLeave writes the final mode and selected tie
 * name back to options. Exceptions in the constructor and handlers go to ExceptionMonitor rather
 * than being thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimePage2 extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener {

	/**
	 * Held by reference and written directly, so the caller sees every mode and tieTarget change
	 * made by this page.
	 */
	protected DelayTimeKind options;
	protected JRadioButton noneButton, zeroMeanButton, tieButton;
	protected ButtonGroup buttonGroup;
	protected LinearLayoutWidget tieRow;
	protected ComboStringListWrapper tieCombo;

	public DelayTimePage2(DelayTimeKind options)
	{
		super(Direction.Vertical, 3, null);
		noneButton = new JRadioButton(labels[1]);
		zeroMeanButton = new JRadioButton(labels[2]);
		tieButton = new JRadioButton(labels[3]);
		buttonGroup = new ButtonGroup();

		try {
			this.options = options;
			addComponent(noneButton, 0);
			addComponent(zeroMeanButton, 0);
			addComponent(tieButton, 0);
			buttonGroup.add(noneButton);
			buttonGroup.add(zeroMeanButton);
			buttonGroup.add(tieButton);
			noneButton.setSelected(true);
			// Matches mode to the button selected by default, so options is consistent even if the
			// user never clicks a button.
			this.options.mode = DelayTimeKind.DelayMode.None;
			noneButton.addActionListener(this);
			zeroMeanButton.addActionListener(this);
			tieButton.addActionListener(this);
			tieCombo = new ComboStringListWrapper();
			// The tie row starts hidden and only becomes visible through actionPerformed when
			// tieButton is selected.
			tieRow = this.createHorizontal(3, null, 0);
			tieRow.addComponent(new JLabel(labels[4]), 0);
			tieRow.addComponent(tieCombo, 10);
			tieRow.setVisible(false);
			this.addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadTieChoices()
	{
		ArrayList<String> choices;

		try {
			// The context is refreshed before reading names, and since onEnter calls this each
			// time, the combo is rebuilt on every entry to the page.
			RefractionContext.refresh();
			choices = RefractionUtil.getNames(labels[0]);
			// Names are put in natural string order, so the combo order does not depend on the
			// order getNames returns.
			Collections.sort(choices);
			tieCombo.setStringArray(choices);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	private static final String[] labels;

	// Labels are stored as XOR-encoded, length-prefixed chunks
	static {
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = decodeChunks("", '\b', 108, decoded, 0);
		decodeChunks("", '>', 126, decoded, count);
		labels = decoded;
	}

	/**
	 * Takes the first chunk with the given length, then reads each later chunk's length from the
	 * char just before it. For example, with chunkLength 3 the first chunk spans 0 to 3, the char
	 * at 3 gives the next length n, and the next chunk spans 4 to 4+n. It returns the next free
	 * index, so a second call appends after the first.
	 */
	private static int decodeChunks(String packed, int chunkLength, int key, String[] out, int count)
	{
		int length = packed.length();
		int pos = 0;

		while (length > 0) {
			out[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Each char is XORed with key combined with one of seven masks picked by index % 7, so
	 * positions 0 and 7 share a mask, and the result is interned.
	 */
	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();

		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 71;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	@Override
	public void reset() {

	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			// Because the group allows one selection, at most one of these assignments runs per
			// event.
			if (noneButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.None;
			}
			if (zeroMeanButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.ZeroMean;
			}
			if (tieButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.TieToAnother;
			}
			tieRow.setVisible(tieButton.isSelected());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	@Override
	public void onLeave() {
		try {
			// The mode mapping is repeated here so options matches the buttons on leaving even if
			// no action event fired.
			if (noneButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.None;
			}
			if (zeroMeanButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.ZeroMean;
			}
			if (tieButton.isSelected()) {
				options.mode = DelayTimeKind.DelayMode.TieToAnother;
			}
			// tieTarget is stored for every mode, so it can hold a name while mode is not
			// TieToAnother.
			options.tieTarget = tieCombo.getSelectedString();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onEnter() {
		try {
			loadTieChoices();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
