/*
 * Builds a wizard step where the user picks one of up to six delay-time settings pages from a list
 * and edits it in a card panel beside the list, then copies the edited values into a shared
 * DelayTimeSettings object. The constructor lays out all six cards and registers this page as the
 * list selection listener and the button listener. valueChanged switches cards and records the
 * chosen page name in the settings. The wizard is expected to call onEnter when the step is shown,
 * which rebuilds the list and may drop the sixth page, and onLeave when it is left, which parses
 * every field and combo into the settings. Most methods catch exceptions and pass them to
 * ExceptionMonitor rather than throwing them.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardStep, ListSelectionListener, ActionListener
{

	/**
	 * The list entries are the page names from the settings, and the same strings name the cards
	 * in cardPanel, so a selected value can be passed straight to cardLayout.show.
	 */
	protected JList<String> delayList = new JList<>();
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();


	protected LinearLayoutWidget firstPanel;
	protected JTextField firstField = new JTextField(texts[15]);
	protected JComboBox<String> firstCombo = new JComboBox<>();

	protected LinearLayoutWidget secondPanel;
	protected JTextField secondFieldA = new JTextField(texts[0]);
	protected JTextField secondFieldB = new JTextField(texts[0]);
	protected JComboBox<String> secondCombo = new JComboBox<>();

	protected LinearLayoutWidget sixthPanel;
	protected JTextField sixthFieldA = new JTextField(texts[0]);
	protected JTextField sixthFieldB = new JTextField(texts[21]);


	protected LinearLayoutWidget thirdPanel;
	protected JTextField thirdField = new JTextField(texts[0]);
	protected JComboBox<String> thirdCombo = new JComboBox<>();
	/**
	 * Its first entry is placed ahead of the aliases, so index 0 means no alias; onLeave relies on
	 * this when it sets thirdAliasSelected.
	 */
	protected ComboStringListWrapper thirdListWrapper = new ComboStringListWrapper();
	protected JButton thirdButton;


	protected ComboStringListWrapper fifthListWrapper = new ComboStringListWrapper();
	protected LinearLayoutWidget fifthPanel;
	protected JButton fifthButton;

	protected LinearLayoutWidget fourthPanel;
	/**
	 * Static, so one value is shared by every page instance and every PolygonUsageCombo. The
	 * label-table initializer sets it first, and onEnter sets it again when
	 * RefractionContext.getState() returns 0. Readers only check whether it is null.
	 */
	private static String pendingKey;

	protected JComboBox<String> fourthCombo = new JComboBox<>();
	/**
	 * Set while onEnter swaps the list model and restores the selection, so valueChanged ignores
	 * the intermediate selection events and the card is shown once, from the final selection.
	 */
	protected boolean updating = false;

	protected DelayTimeSettings settings;

	/**
	 * Three-item combo whose selected index is used directly as a PolygonUsage ordinal in
	 * getUsage, so the item order must match the order of PolygonUsage.values().
	 */
	protected class PolygonUsageCombo extends JComboBox<String>
	{
		private static final String[] itemLabels;

		// Decodes the item labels.
		static
		{
			String encoded = "";
			int last = "".length();

			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int outIndex = 0;
			char delimiter = 18;
			int pos = -1;
			char rotate;

			while (last > 0)
			{
				++pos;
				String block = encoded.substring(pos, pos + delimiter);
				char[] chars = block.toCharArray();
				int size = chars.length;
				int round = 0;

				while (size > round)
				{
					rotate = chars[round];

					int key;
					switch (round % 7)
					{
						case 0:
							key = 124;
							break;
						case 1:
							key = 1;
							break;
						case 2:
							key = 37;
							break;
						case 3:
							key = 92;
							break;
						case 4:
							key = 72;
							break;
						case 5:
							key = 63;
							break;
						default:
							key = 13;
							break;
					}

					chars[round] = (char) (rotate ^ (2 ^ key));

					++round;
				}

				block = new String(chars);

				block = block.intern();

				decoded[outIndex++] = block;

				pos += delimiter;

				if (pos >= last)
				{
					break;
				}

				delimiter = encoded.charAt(pos);

			}

			itemLabels = decoded;
		}

		public PolygonUsageCombo()
		{
			super();
			String pKey = getPendingKey();
			String[] creditOptions = itemLabels;
			addItem(creditOptions[0]);
			addItem(creditOptions[1]);
			addItem(creditOptions[2]);
			// When no key is pending, the shared RefractionContext counter is raised by one for
			// each combo built.
			if (pKey == null) {
				int usageAdjustment = RefractionContext.getCounter();
				RefractionContext.setCounter(usageAdjustment + 1);
			}
		}

		public PolygonUsage getUsage()
		{
			// An item must be selected, because the index is used unchanged as an array index into
			// values().
			return PolygonUsage.values()[getSelectedIndex()];
		}
	}

	/**
	 * Stores the settings before building any panel, because setupCombo reads
	 * settings.polygonSource. An exception part-way through is logged, and the page keeps whatever
	 * was built up to that point.
	 */
	public DelayTimeWizardPage(DelayTimeSettings delaySettings)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		String[] texts = DelayTimeWizardPage.texts;

		try
		{
			settings = delaySettings;
			firstPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			secondPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			thirdPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			fourthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			fifthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			sixthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			int userStretch = 0;

			// Labels, fields and combos are added with stretch 0 so they keep their own size.
			fifthPanel.addComponent(new JLabel(texts[8]), userStretch);
			fifthPanel.addComponent(fifthListWrapper, userStretch);
			fifthButton = fifthPanel.createButton(texts[18], this, userStretch);
			fifthPanel.addStretch(100);
			fifthListWrapper.setStringArray(RefractionUtil.getAliases());

			fourthCombo.addItem(texts[11]);
			fourthCombo.addItem(texts[13]);
			fourthCombo.setSelectedIndex(0);
			fourthPanel.addComponent(new JLabel(texts[14]), userStretch);
			fourthPanel.addComponent(fourthCombo, userStretch);
			fourthPanel.addStretch(100);

			thirdPanel.addComponent(new JLabel(texts[17]), userStretch);
			thirdPanel.addComponent(thirdField, userStretch);
			thirdPanel.createGapLabel(10);
			thirdPanel.addComponent(thirdCombo, userStretch);
			thirdPanel.createGapLabel(10);
			thirdPanel.addComponent(new JLabel(texts[4]), userStretch);
			thirdPanel.addComponent(thirdListWrapper, userStretch);
			thirdButton = thirdPanel.createButton(texts[12], this, userStretch);
			thirdPanel.addStretch(100);
			// The third page's alias list gets an extra entry at index 0, ahead of the aliases,
			// while the fifth page's list holds only aliases.
			ArrayList<String> aliases = RefractionUtil.getAliases();
			aliases.add(0, texts[19]);
			thirdListWrapper.setStringArray(aliases);
			setupCombo(thirdCombo);

			sixthPanel.addComponent(new JLabel(texts[6]), userStretch);
			sixthPanel.addComponent(sixthFieldA, userStretch);
			sixthPanel.addComponent(new JLabel(texts[20]), userStretch);
			sixthPanel.addComponent(sixthFieldB, userStretch);
			sixthPanel.addStretch(100);

			secondPanel.addComponent(new JLabel(texts[5]), userStretch);
			secondPanel.addComponent(secondFieldA, userStretch);
			secondPanel.addComponent(new JLabel(texts[2]), userStretch);
			secondPanel.addComponent(secondFieldB, userStretch);
			secondPanel.createGapLabel(10);
			secondPanel.addComponent(secondCombo, userStretch);
			secondPanel.addStretch(100);
			setupCombo(secondCombo);

			firstPanel.addComponent(new JLabel(texts[16]), userStretch);
			firstPanel.addComponent(firstField, userStretch);
			firstPanel.createGapLabel(10);
			firstPanel.addComponent(firstCombo, userStretch);
			firstPanel.addStretch(100);
			setupCombo(firstCombo);

			// The list model and the card panel are filled with the same six names in the same
			// order, so the names must be distinct for each list entry to show its own card.
			cardPanel.setLayout(cardLayout);
			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.firstPageName);
			model.addElement(settings.secondPageName);
			model.addElement(settings.thirdPageName);
			model.addElement(settings.fourthPageName);
			model.addElement(settings.fifthPageName);
			model.addElement(settings.sixthPageName);
			cardPanel.add(firstPanel, settings.firstPageName);
			cardPanel.add(secondPanel, settings.secondPageName);
			cardPanel.add(thirdPanel, settings.thirdPageName);
			cardPanel.add(fourthPanel, settings.fourthPageName);
			cardPanel.add(fifthPanel, settings.fifthPageName);
			cardPanel.add(sixthPanel, settings.sixthPageName);
			// The listener is attached before the model is set. The final setSelectedIndex(0) then
			// fires valueChanged, which shows the first card and stores its name in
			// settings.selectedPage.
			delayList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			delayList.getSelectionModel().addListSelectionListener(this);
			delayList.setModel(model);

			LinearLayoutWidget listPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, userStretch);
			listPanel.addComponent(new JLabel(texts[1]), userStretch);
			// The scroll pane and the card panel get stretch 10 so they take the spare room,
			// unlike the stretch-0 labels.
			listPanel.addComponent(new JScrollPane(delayList), 10);

			createGapLabel(30);
			addComponent(cardPanel, 10);

			delayList.setSelectedIndex(0);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionContext.getInstance();
			String[] texts = DelayTimeWizardPage.texts;

			// The refresh buttons reload the alias lists from RefractionUtil. The third list is
			// rebuilt with a leading entry again, so index 0 still means no alias.
			if (e.getSource() == thirdButton)
			{
				ArrayList<String> aliases = RefractionUtil.getAliases();
				aliases.add(0, texts[9]);
				thirdListWrapper.setStringArray(aliases);
			}
			else if (e.getSource() == fifthButton)
			{
				ArrayList<String> aliases = RefractionUtil.getAliases();
				fifthListWrapper.setStringArray(aliases);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset()
	{
		try
		{
			// Refreshes the polygon source from the context and shows the three polygon-usage
			// combos only when it has polygons. Hidden combos are put back on index 0, which
			// toPolygonUsage maps to NotUsed, so a hidden combo cannot keep an Inside or Outside
			// choice.
			settings.polygonSource = RefractionContext.getInstance().getPolygonSource();
			firstCombo.setVisible(settings.polygonSource.hasPolygons());
			thirdCombo.setVisible(settings.polygonSource.hasPolygons());
			secondCombo.setVisible(settings.polygonSource.hasPolygons());
			if (!settings.polygonSource.hasPolygons())
			{
				firstCombo.setSelectedIndex(0);
				thirdCombo.setSelectedIndex(0);
				secondCombo.setSelectedIndex(0);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	protected void setupCombo(JComboBox<String> combo)
	{
		try
		{
			String[] texts = DelayTimeWizardPage.texts;
			// Item order fixes the mapping in toPolygonUsage: index 0 is NotUsed, 1 is Inside and
			// 2 is Outside.
			combo.addItem(texts[10]);
			combo.addItem(texts[7]);
			combo.addItem(texts[3]);
			combo.setSelectedIndex(0);
			combo.setVisible(settings.polygonSource.hasPolygons());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// While onEnter is rebuilding the list, events are ignored so settings.selectedPage is
			// only written from the final selection.
			if (updating) return;
			settings.selectedPage = delayList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedPage);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected PolygonUsage toPolygonUsage(JComboBox<String> combo)
	{
		try
		{
			// Any index other than 1 or 2, including -1 when nothing is selected, gives NotUsed.
			if (combo.getSelectedIndex() == 1) return PolygonUsage.Inside;
			if (combo.getSelectedIndex() == 2) return PolygonUsage.Outside;

			return PolygonUsage.NotUsed;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return PolygonUsage.NotUsed;
	}

	@Override
	public boolean canLeave()
	{
		return true;
	}

	@Override
	public void onLeave()
	{
		try
		{
			settings.fifthAlias = fifthListWrapper.getSelectedString();
			// fourthFirstOption is true only when the first of fourthCombo's two items is chosen.
			settings.fourthFirstOption = (fourthCombo.getSelectedIndex() == 0);
			settings.thirdValue = Tools_Widget.extractDouble(thirdField, 1000, 1f, 1E07);
			settings.thirdUsage = toPolygonUsage(thirdCombo);
			// Index 0 is the leading entry added ahead of the aliases, so only index 1 or above
			// counts as an alias choice; thirdAlias is stored either way.
			settings.thirdAliasSelected = thirdListWrapper.getSelectedIndex()>= 1;
			settings.thirdAlias = thirdListWrapper.getSelectedString();
			settings.secondValueA = Tools_Widget.extractDouble(secondFieldA, 0, -1E20, 1E20);
			settings.secondValueB = Tools_Widget.extractDouble(secondFieldB, 0, -1E20, 1E20);
			settings.secondUsage = toPolygonUsage(secondCombo);
			settings.firstValue = Tools_Widget.extractDouble(firstField, 0, -1E20, 1E20);
			settings.firstUsage = toPolygonUsage(firstCombo);
			settings.sixthValueA = Tools_Widget.extractDouble(sixthFieldA, 1000, 100, 20000);
			settings.sixthValueB = Tools_Widget.extractDouble(sixthFieldB, 1000, 100, 20000);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onEnter()
	{
		// Read once, before the try block; it decides below whether a selection on the sixth page
		// survives.
		String pKey = getPendingKey();
		try
		{
			// The sixth page is listed only in extended mode with modeIndex 0.
			boolean allDelays = settings.extendedMode && settings.modeIndex == 0;

			updating = true;
			int selectedIndex = delayList.getSelectedIndex();
			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.firstPageName);
			model.addElement(settings.secondPageName);
			model.addElement(settings.thirdPageName);
			model.addElement(settings.fourthPageName);
			model.addElement(settings.fifthPageName);
			if (allDelays)
			{
				model.addElement(settings.sixthPageName);
			}
			// The selection is kept on the first five entries unless the sixth is listed and a key is pending.
			if (!allDelays || pKey == null)
			{
				// For example, if the sixth page was selected (index 5) and is now not listed,
				// min(5, 4) selects the fifth page; an index of -1 passes through unchanged.
				selectedIndex = Math.min(selectedIndex, 4);
			}
			delayList.setModel(model);
			delayList.setSelectedIndex(selectedIndex);

			// Because updating suppresses valueChanged, the selected page and the card are set
			// here explicitly from the final selection.
			settings.selectedPage = delayList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedPage);
			updating = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		// Cleared again outside the try, so an exception does not leave valueChanged muted for
		// later selections.
		updating = false;

		// When RefractionContext.getState() returns 0, the pending key gets a non-null value, so
		// later null checks treat a key as pending.
		if (RefractionContext.getState() == 0) setPendingKey("");
	}

	/**
	 * Static setter; the new value is seen by every DelayTimeWizardPage and PolygonUsageCombo,
	 * since they all read the same field.
	 */
	public static void setPendingKey(String pendingKey)
	{
		DelayTimeWizardPage.pendingKey = pendingKey;
	}

	public static String getPendingKey()
	{
		return pendingKey;
	}

	/**
	 * Label table used by the field initializers and the constructor. The static block below
	 * assigns it during class initialization, which Java completes before any instance is built,
	 * so fields such as firstField can read it.
	 */
	private static final String[] texts;

	// Decodes the label table, which is stored in two parts.
	static
	{
		String encoded = "";
		int len = "".length();
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int outIndex = 0;
		char delimiter = 4;
		// The pending key gets its first non-null value here, during class initialization, before
		// any page or combo reads it.
		setPendingKey("");
		int pos = -1;
		int salt = 26;
		boolean secondPart = false;
		// The loop runs over two encoded parts in turn. When the first part is used up, the
		// variables are reset for the second part with a new first block length and salt, and the
		// loop ends after the second part. Both parts write into the same 22-slot array.
		while (len > 0) {
			++pos;
			String block = encoded.substring(pos, pos + delimiter);
			char[] chars = block.toCharArray();
			int size = chars.length;
			int round = 0;
			while (size > round) {
				int key;
				switch (round % 7) {
					case 0:
						key = 10;
						break;
					case 1:
						key = 1;
						break;
					case 2:
						key = 104;
						break;
					case 3:
						key = 75;
						break;
					case 4:
						key = 105;
						break;
					case 5:
						key = 95;
						break;
					default:
						key = 46;
						break;
				}
				chars[round] = (char) (chars[round] ^ (salt ^ key));
				++round;
			}
			block = new String(chars);
			block = block.intern();
			decoded[outIndex++] = block;
			pos += delimiter;
			if (pos < len) {
				delimiter = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			len = "".length();
			delimiter = 22;
			pos = -1;
			salt = 18;
		}
		texts = decoded;
	}
}
