/*
 * Runs a settings screen made of five collapsible sections of option rows. It keeps a flat list of
 * header rows and value rows, built from the header views and one expanded flag per section, plus
 * a selected position into that list. When the selected row is activated, advanceValue maps the
 * row's numeric id to the section object that owns it; that object wraps an index forward,
 * refreshes the row's text and launches a coroutine to store the choice. Highlighting goes through
 * styleRow, which styles a row by layoutMode and centers it in its ScrollView; rebindRows restyles
 * every row, while updateSelection restyles only the old and the new one. rebuildRows must run
 * after views is set and before the selection is used, and toggleSection flips a flag, rebuilds
 * the rows and then restyles them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import static unnamed.UiProvidersKt.PANEL_COLOR;

/**
 * Holds the mutable state the methods share: the row list, the selected and last-styled positions,
 * the expanded flags and the three mode strings. Most methods that touch the header views return
 * early while views is null.
 */
public final class SettingsPanel {
    /**
     * Stays null until assigned from outside. rebuildRows, toggleSection, animateRefresh and the
     * mode setters skip their view work until it is set, and the row views stored in rows come
     * from it.
     */
    public HeaderBinding views;
    /**
     * Optional secondary panel. hideCompactPanel fades its root, and the mode setters restyle it
     * when it is present.
     */
    public CompactPanelViews compactViews;
    public StyledPanel linkedPanel;
    /**
     * Cleared by selectPickerValue, selectEpgOffset and animateRefresh, in each case right after
     * the compact panel is hidden.
     */
    public boolean selectionLocked;
    public int anchorLeft;
    public int anchorTop;
    /**
     * Incremented on every animateRefresh call, including calls made while views is null.
     */
    public int refreshCount;
    /**
     * A position in rows, not a row id. advanceValue, isRowLocked and updateSelection check it
     * against the list bounds, and rebuildRows does not adjust it when the list changes.
     */
    public int selectedIndex;
    /**
     * Filled lazily by styleRow from the first ScrollView ancestor of a highlighted row, and
     * reused after that.
     */
    public ScrollView scrollContainer;
    public PanelAction onFlatChange;
    public PanelAction onSemiChange;
    public Function0<Object> listener;
    public PanelAction onHslideChange;
    /**
     * Run when the value row with id 44 is activated.
     */
    public PanelAction onDismiss;
    public ValueCallback onStateChange;
    /**
     * Receives Boolean.FALSE from hideCompactPanel whenever compactViews is set.
     */
    public ValueCallback onVisibilityChange;
    public final MainActivity activity;
    public final ViewGroup container;
    public final PlayerViewModel viewModel;
    public final CoroutineScope coroutineScope;
    public final Dimensions metrics;
    public final Runnable commitListener;
    public final Function1 prefs;
    /**
     * Starts as "flat". setLayoutMode changes it, and styleRow and the panel styling calls read
     * it.
     */
    public String layoutMode;
    /**
     * Starts as "semi". setSectionMode changes it and restyles only the panel backgrounds.
     */
    public String sectionMode;
    /**
     * Starts as "hslide". animateRefresh passes it, together with the slide distance, to the entry
     * transition.
     */
    public String transitionMode;
    public final EpgSection epgSection;
    public final PlayerSection playerSection;
    public final SafetySection safetySection;
    public final InterfaceSection interfaceSection;
    public final GeneralSection generalSection;
    /**
     * One flag per section, in buildSections order, all starting collapsed. rebuildRows and
     * toggleSection index it by section position 0 to 4.
     */
    public final boolean[] sectionExpanded;
    /**
     * Starts empty, so advanceValue, rebindRows and updateSelection find no rows until rebuildRows
     * has run with views set.
     */
    public List rows;
    /**
     * The position that the last rebindRows or updateSelection styled as highlighted. The starting
     * value -1 fails updateSelection's range check, so nothing is unstyled on the first call.
     */
    public int lastSelected;

    /**
     * Stores the collaborators and creates one section object per settings group. Three sections
     * get a PanelCallback and the interface section gets a PanelValueCallback, each holding this
     * panel and a distinct integer; the general section gets no callback.
     */
    public SettingsPanel(final MainActivity activity, final ViewGroup container, final PlayerViewModel viewModel, final CoroutineScope coroutineScope, final Dimensions metrics, final Runnable commitListener, final Function1 prefs) {
        super();
        this.activity = activity;
        this.container = container;
        this.viewModel = viewModel;
        this.coroutineScope = coroutineScope;
        this.metrics = metrics;
        this.commitListener = commitListener;
        this.prefs = prefs;
        this.layoutMode = "flat";
        this.sectionMode = "semi";
        this.transitionMode = "hslide";
        this.epgSection = new EpgSection(activity, viewModel, coroutineScope, new PanelCallback(this, 0));
        this.playerSection = new PlayerSection(activity, viewModel, coroutineScope, new PanelCallback(this, 1));
        this.safetySection = new SafetySection(activity, viewModel, coroutineScope, new PanelCallback(this, 2));
        this.interfaceSection = new InterfaceSection(activity, viewModel, coroutineScope, new PanelValueCallback(this, 0));
        this.generalSection = new GeneralSection(activity, viewModel, coroutineScope);
        this.sectionExpanded = new boolean[] { false, false, false, false, false };
        this.rows = CollectionsKt.emptyList();
        this.lastSelected = -1;
    }

    /**
     * Builds a new list of five section specs on every call. Inside each spec the id list and the
     * row list are parallel: the id at position k belongs to the row layout at position k, and
     * that order becomes the row order after rebuildRows. Reordering one list without the other
     * would make advanceValue change a setting other than the one the selected row shows.
     */
    public static List buildSections(final HeaderBinding headerBinding) {
        return CollectionsKt.listOf(new SectionSpec[] { new SectionSpec(headerBinding.generalHeader, headerBinding.generalArrow, headerBinding.generalContent, CollectionsKt.listOf(new Integer[] { 21, 7, 20, 44 }), CollectionsKt.listOf(new LinearLayout[] { headerBinding.row21, headerBinding.row7, headerBinding.row20, headerBinding.row44 })), new SectionSpec(headerBinding.videoHeader, headerBinding.videoArrow, headerBinding.videoContent, CollectionsKt.listOf(new Integer[] { 0, 1, 2, 32, 33, 47, 31, 35, 3, 34, 36 }), CollectionsKt.listOf(new LinearLayout[] { headerBinding.row0, headerBinding.row1, headerBinding.row2, headerBinding.row32, headerBinding.row33, headerBinding.row47, headerBinding.row31, headerBinding.row35, headerBinding.row3, headerBinding.row34, headerBinding.row36 })), new SectionSpec(headerBinding.epgHeader, headerBinding.epgArrow, headerBinding.epgContent, CollectionsKt.listOf(new Integer[] { 8, 9, 10, 46, 11, 28, 29 }), CollectionsKt.listOf(new LinearLayout[] { headerBinding.row8, headerBinding.row9, headerBinding.row10, headerBinding.row46, headerBinding.row11, headerBinding.row28, headerBinding.row29 })), new SectionSpec(headerBinding.displayHeader, headerBinding.displayArrow, headerBinding.displayContent, CollectionsKt.listOf(new Integer[] { 40, 41, 12, 13, 27, 38, 43, 4, 5, 6, 14, 42, 37, 15, 16, 30, 17, 18, 19, 45 }), CollectionsKt.listOf(new LinearLayout[] { headerBinding.row40, headerBinding.row41, headerBinding.row12, headerBinding.row13, headerBinding.row27, headerBinding.row38, headerBinding.row43, headerBinding.row4, headerBinding.row5, headerBinding.row6, headerBinding.row14, headerBinding.row42, headerBinding.row37, headerBinding.row15, headerBinding.row16, headerBinding.row30, headerBinding.row17, headerBinding.row18, headerBinding.row19, headerBinding.row45 })), new SectionSpec(headerBinding.pipHeader, headerBinding.pipArrow, headerBinding.pipContent, CollectionsKt.listOf(new Integer[] { 22, 23, 24 }), CollectionsKt.listOf(new LinearLayout[] { headerBinding.row22, headerBinding.row23, headerBinding.row24 })) });
    }

    // Cycles the option of the selected row to its next value and stores it.
    public final void advanceValue() {
        // getOrNull yields null for a negative or too-large index, so an empty row list or an
        // out-of-range selection makes the call do nothing.
        final PanelRow panelRow = (PanelRow) CollectionUtils.getOrNull(this.selectedIndex, this.rows);
        if (panelRow == null) {
            return;
        }
        // Header rows carry no setting, so selecting one does nothing in this method.
        if (!(panelRow instanceof ValueRow)) {
            return;
        }
        // The row id, not its position, picks the handler. Ids without a case below, such as 21,
        // 23, 25 and 26, fall to the default branch and change nothing.
        final int a = ((ValueRow) panelRow).id;
        switch (a) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 47: {
                final PlayerSection videoPanel = this.playerSection;
                // Most cases in this group follow the same steps: advance the index with floorMod
                // so it wraps to 0 after the last entry, update the value text only if the
                // section's binding is present, then launch the save in the section's scope. Each
                // values or labels array used as the modulus must be non-empty, because floorMod
                // by zero throws ArithmeticException.
                final CoroutineScope c = videoPanel.scope;
                switch (a) {
                    case 0: {
                        final int[] values = videoPanel.values0;
                        // Example: with three values and index0 at 2, floorMod(3, 3) = 0, so the
                        // index wraps to the first value.
                        videoPanel.index0 = Math.floorMod(videoPanel.index0 + 1, values.length);
                        videoPanel.showValue0();
                        // Read after the index update, so the stored value is the one just
                        // displayed.
                        final int value = values[videoPanel.index0];
                        CoroutineLauncher.launch(c, null, new VideoIntSaver(videoPanel, value, null, 0), 3);
                        return;
                    }
                    case 1: {
                        final String[] values = videoPanel.values1;
                        videoPanel.index1 = Math.floorMod(videoPanel.index1 + 1, values.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            // The labels come from a Lazy and are built on the first getValue. The
                            // index is bounded by values1.length, so labels1 needs at least that
                            // many entries or this lookup throws.
                            e.value1.setText(((String[]) videoPanel.labels1.getValue())[videoPanel.index1]);
                        }
                        final String value = values[videoPanel.index1];
                        CoroutineLauncher.launch(c, null, new VideoStringSaver(videoPanel, value, null, 0), 3);
                        return;
                    }
                    case 2: {
                        // Row 2 does not cycle a value; it only calls the section's callback.
                        videoPanel.callback.invoke();
                        return;
                    }
                    case 3: {
                        final String[] values = videoPanel.values3;
                        videoPanel.index3 = Math.floorMod(videoPanel.index3 + 1, values.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value3.setText(((String[]) videoPanel.labels3.getValue())[videoPanel.index3]);
                        }
                        final String value = values[videoPanel.index3];
                        CoroutineLauncher.launch(c, null, new StringSettingTask(videoPanel, value, null, 9), 3);
                        return;
                    }
                    case 31: {
                        final Lazy labels = videoPanel.labels31;
                        // The index cycles over the label count rather than over a values array.
                        // Position 1 is stored as true and every other position as false.
                        videoPanel.index31 = Math.floorMod(videoPanel.index31 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value31.setText(((String[]) labels.getValue())[videoPanel.index31]);
                        }
                        final boolean secondOption = videoPanel.index31 == 1;
                        // Rows 31 and 35 are coupled: when row 31 leaves position 1, a non-zero
                        // index35 is reset to 0 and that reset is saved too. Example with two
                        // labels: index31 going from 1 to 0 while index35 is 1 sets index35 to 0
                        // and launches two saves.
                        if (!secondOption && videoPanel.index35 != 0) {
                            videoPanel.index35 = 0;
                            CoroutineLauncher.launch(c, null, new VideoOptionSaver(videoPanel, null, 2), 3);
                        }
                        // Runs whether or not index35 changed, so row 35's text follows every
                        // change of row 31.
                        videoPanel.showValue35();
                        CoroutineLauncher.launch(c, null, new VideoToggleSaver(videoPanel, secondOption, null, 0), 3);
                        return;
                    }
                    case 32: {
                        final String[] values = videoPanel.values32;
                        videoPanel.index32 = Math.floorMod(videoPanel.index32 + 1, values.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value32.setText(((String[]) videoPanel.labels32.getValue())[videoPanel.index32]);
                        }
                        final String value = values[videoPanel.index32];
                        CoroutineLauncher.launch(c, null, new VideoStringSaver(videoPanel, value, null, 1), 3);
                        return;
                    }
                    case 33: {
                        final String[] values = videoPanel.values33;
                        videoPanel.index33 = Math.floorMod(videoPanel.index33 + 1, values.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value33.setText(((String[]) videoPanel.labels33.getValue())[videoPanel.index33]);
                        }
                        final String value = values[videoPanel.index33];
                        CoroutineLauncher.launch(c, null, new VideoStringSaver(videoPanel, value, null, 2), 3);
                        return;
                    }
                    case 34: {
                        final Lazy labels = videoPanel.labels34;
                        videoPanel.index34 = Math.floorMod(videoPanel.index34 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value34.setText(((String[]) labels.getValue())[videoPanel.index34]);
                        }
                        final boolean secondOption = videoPanel.index34 == 1;
                        CoroutineLauncher.launch(c, null, new VideoToggleSaver(videoPanel, secondOption, null, 2), 3);
                        return;
                    }
                    case 35: {
                        // Row 35 is inert while row 31 is at position 0, which is the same
                        // condition isRowLocked reports.
                        if (videoPanel.index31 == 0) {
                            return;
                        }
                        videoPanel.index35 = Math.floorMod(videoPanel.index35 + 1, ((String[]) videoPanel.labels35.getValue()).length);
                        videoPanel.showValue35();
                        final boolean secondOption = videoPanel.index35 == 1;
                        CoroutineLauncher.launch(c, null, new VideoToggleSaver(videoPanel, secondOption, null, 1), 3);
                        return;
                    }
                    case 36: {
                        // No value is handed to the saver here, unlike the string and int cases
                        // above; it receives only the section, after index36 has moved.
                        videoPanel.index36 = Math.floorMod(videoPanel.index36 + 1, videoPanel.values36.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value36.setText(((String[]) videoPanel.labels36.getValue())[videoPanel.index36]);
                        }
                        CoroutineLauncher.launch(c, null, new VideoOptionSaver(videoPanel, null, 0), 3);
                        return;
                    }
                    case 47: {
                        videoPanel.index47 = Math.floorMod(videoPanel.index47 + 1, videoPanel.values47.length);
                        final HeaderBinding e = videoPanel.binding;
                        if (e != null) {
                            e.value47.setText(((String[]) videoPanel.labels47.getValue())[videoPanel.index47]);
                        }
                        CoroutineLauncher.launch(c, null, new VideoOptionSaver(videoPanel, null, 1), 3);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 27:
            case 30:
            case 37:
            case 38:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45: {
                final InterfaceSection displayPanel = this.interfaceSection;
                final MainActivity a2 = displayPanel.activity;
                final CoroutineScope c = displayPanel.scope;
                // Each display case repeats the wrap, relabel and save steps. The integer passed
                // to DisplayOptionSaver differs from row to row.
                switch (a) {
                    case 4: {
                        final Lazy labels = displayPanel.labels4;
                        displayPanel.index4 = Math.floorMod(displayPanel.index4 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value4.setText(((String[]) labels.getValue())[displayPanel.index4]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 5), 3);
                        return;
                    }
                    case 5: {
                        final int[] values = displayPanel.values5;
                        displayPanel.index5 = Math.floorMod(displayPanel.index5 + 1, values.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value5.setText(((String[]) displayPanel.labels5.getValue())[displayPanel.index5]);
                        }
                        final int value = values[displayPanel.index5];
                        CoroutineLauncher.launch(c, null, new IntSettingTask(displayPanel, value, null, 4), 3);
                        return;
                    }
                    case 6: {
                        displayPanel.index6 = Math.floorMod(displayPanel.index6 + 1, displayPanel.values6.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value6.setText(((String[]) displayPanel.labels6.getValue())[displayPanel.index6]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 6), 3);
                        return;
                    }
                    case 12: {
                        displayPanel.index12 = Math.floorMod(displayPanel.index12 + 1, displayPanel.values12.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value12.setText(((String[]) displayPanel.labels12.getValue())[displayPanel.index12]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 9), 3);
                        return;
                    }
                    case 13: {
                        displayPanel.index13 = Math.floorMod(displayPanel.index13 + 1, displayPanel.values13.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value13.setText(((String[]) displayPanel.labels13.getValue())[displayPanel.index13]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 12), 3);
                        return;
                    }
                    case 14: {
                        displayPanel.index14 = Math.floorMod(displayPanel.index14 + 1, displayPanel.values14.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value14.setText(((String[]) displayPanel.labels14.getValue())[displayPanel.index14]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 13), 3);
                        return;
                    }
                    case 15: {
                        displayPanel.index15 = Math.floorMod(displayPanel.index15 + 1, displayPanel.values15.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value15.setText(((String[]) displayPanel.labels15.getValue())[displayPanel.index15]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 16), 3);
                        return;
                    }
                    case 16: {
                        final int[] values = displayPanel.values16;
                        displayPanel.index16 = Math.floorMod(displayPanel.index16 + 1, values.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            final TextView view = e.value16;
                            // The same number serves as the plural quantity and as the format
                            // argument: for 5, the plural form for five is chosen and 5 is
                            // inserted.
                            final int seconds = values[displayPanel.index16];
                            final Resources resources = a2.getResources();
                            view.setText(resources.getQuantityString(R.plurals.time_sec, seconds, new Object[] { seconds }));
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 17), 3);
                        return;
                    }
                    case 17: {
                        displayPanel.index17 = Math.floorMod(displayPanel.index17 + 1, displayPanel.values17.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value17.setText(((String[]) displayPanel.labels17.getValue())[displayPanel.index17]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 1), 3);
                        return;
                    }
                    case 18: {
                        displayPanel.index18 = Math.floorMod(displayPanel.index18 + 1, displayPanel.values18.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value18.setText(((String[]) displayPanel.labels18.getValue())[displayPanel.index18]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 2), 3);
                        return;
                    }
                    case 19: {
                        displayPanel.index19 = Math.floorMod(displayPanel.index19 + 1, displayPanel.values19.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value19.setText(((String[]) displayPanel.labels19.getValue())[displayPanel.index19]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 3), 3);
                        return;
                    }
                    case 27: {
                        final Lazy labels = displayPanel.labels27;
                        displayPanel.index27 = Math.floorMod(displayPanel.index27 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value27.setText(((String[]) labels.getValue())[displayPanel.index27]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 7), 3);
                        return;
                    }
                    case 30: {
                        displayPanel.index30 = Math.floorMod(displayPanel.index30 + 1, displayPanel.values30.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value30.setText(((String[]) displayPanel.labels30.getValue())[displayPanel.index30]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 0), 3);
                        return;
                    }
                    case 37: {
                        displayPanel.index37 = Math.floorMod(displayPanel.index37 + 1, displayPanel.values37.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value37.setText(((String[]) displayPanel.labels37.getValue())[displayPanel.index37]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 15), 3);
                        return;
                    }
                    case 38: {
                        final Lazy labels = displayPanel.labels38;
                        displayPanel.index38 = Math.floorMod(displayPanel.index38 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value38.setText(((String[]) labels.getValue())[displayPanel.index38]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 8), 3);
                        return;
                    }
                    case 40: {
                        displayPanel.index40 = Math.floorMod(displayPanel.index40 + 1, displayPanel.values40.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value40.setText(((String[]) displayPanel.labels40.getValue())[displayPanel.index40]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 11), 3);
                        return;
                    }
                    case 41: {
                        // Row 41 is a plain boolean toggle rather than an indexed list. Its label
                        // is chosen from the new state, which is !wasEnabled.
                        final boolean wasEnabled = displayPanel.afrEnabled;
                        displayPanel.afrEnabled = !wasEnabled;
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value41.setText(!wasEnabled ? a2.getString(R.string.settings_afr_on) : a2.getString(R.string.settings_afr_off));
                        }
                        // The new state becomes the string "hslide" or "none". That string goes to
                        // the section callback immediately and is also stored as a preference.
                        final String s;
                        if (displayPanel.afrEnabled) {
                            s = "hslide";
                        }
                        else {
                            s = "none";
                        }
                        displayPanel.callback.accept(s);
                        CoroutineLauncher.launch(c, null, new PrefStringTask(displayPanel, s, null, 16), 3);
                        return;
                    }
                    case 42: {
                        displayPanel.index42 = Math.floorMod(displayPanel.index42 + 1, displayPanel.values42.length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value42.setText(((String[]) displayPanel.labels42.getValue())[displayPanel.index42]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 14), 3);
                        return;
                    }
                    case 43: {
                        final Lazy labels = displayPanel.labels43;
                        displayPanel.index43 = Math.floorMod(displayPanel.index43 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding e = displayPanel.binding;
                        if (e != null) {
                            e.value43.setText(((String[]) labels.getValue())[displayPanel.index43]);
                        }
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 10), 3);
                        return;
                    }
                    case 45: {
                        displayPanel.index45 = Math.floorMod(displayPanel.index45 + 1, displayPanel.values45.length);
                        // Row 45's text is set through showValue45 rather than a direct setText.
                        displayPanel.showValue45();
                        CoroutineLauncher.launch(c, null, new DisplayOptionSaver(displayPanel, null, 4), 3);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 7: {
                // Ids 7 and 20 both go to the general section, which receives the id and handles it
                // itself.
                this.generalSection.advance(a);
                return;
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 28:
            case 29:
            case 46: {
                final EpgSection epgPanel = this.epgSection;
                final CoroutineScope c = epgPanel.scope;
                // The EPG cases end with break rather than return, so every handled id reaches the
                // onChanged call after the switch, including row 10's callback-only case. Only the
                // default branch skips it.
                switch (a) {
                    case 8: {
                        final int[] values = epgPanel.values8;
                        epgPanel.index8 = Math.floorMod(epgPanel.index8 + 1, values.length);
                        final HeaderBinding f = epgPanel.binding;
                        if (f != null) {
                            // Row 8 shows the raw number rather than a label. animateRefresh later
                            // compares index8 with committedIndex8 and launches an EpgRangeSaver
                            // when they differ.
                            f.value8.setText(String.valueOf(values[epgPanel.index8]));
                        }
                        final int value = values[epgPanel.index8];
                        CoroutineLauncher.launch(c, null, new EpgIntSaver(epgPanel, value, null, 0), 3);
                        break;
                    }
                    case 9: {
                        final int[] values = epgPanel.values9;
                        epgPanel.index9 = Math.floorMod(epgPanel.index9 + 1, values.length);
                        epgPanel.showValue9();
                        final int value = values[epgPanel.index9];
                        CoroutineLauncher.launch(c, null, new EpgIntSaver(epgPanel, value, null, 1), 3);
                        break;
                    }
                    case 10: {
                        epgPanel.callback.invoke();
                        break;
                    }
                    case 11: {
                        final Lazy labels = epgPanel.labels11;
                        epgPanel.index11 = Math.floorMod(epgPanel.index11 + 1, ((String[]) labels.getValue()).length);
                        final HeaderBinding f = epgPanel.binding;
                        if (f != null) {
                            f.value11.setText(((String[]) labels.getValue())[epgPanel.index11]);
                        }
                        CoroutineLauncher.launch(c, null, new EpgOptionSaver(epgPanel, null, 0), 3);
                        break;
                    }
                    case 28: {
                        epgPanel.index28 = Math.floorMod(epgPanel.index28 + 1, epgPanel.values28.length);
                        epgPanel.showValue28();
                        CoroutineLauncher.launch(c, null, new EpgOptionSaver(epgPanel, null, 1), 3);
                        break;
                    }
                    case 29: {
                        epgPanel.index29 = Math.floorMod(epgPanel.index29 + 1, epgPanel.values29.length);
                        final HeaderBinding f = epgPanel.binding;
                        if (f != null) {
                            f.value29.setText(((String[]) epgPanel.labels29.getValue())[epgPanel.index29]);
                        }
                        CoroutineLauncher.launch(c, null, new EpgOptionSaver(epgPanel, null, 2), 3);
                        break;
                    }
                    case 46: {
                        final String[] values = epgPanel.values46;
                        epgPanel.index46 = Math.floorMod(epgPanel.index46 + 1, values.length);
                        final HeaderBinding f = epgPanel.binding;
                        if (f != null) {
                            f.value46.setText(((String[]) epgPanel.labels46.getValue())[epgPanel.index46]);
                        }
                        final PlayerViewModel b = epgPanel.viewModel;
                        final String s = values[epgPanel.index46];
                        final GuideState guideState = b.guideState;
                        final StateFlagHolder viewMode = guideState.viewMode;
                        // Any value other than "calendar" is written to the guide state's view
                        // mode as "navigation", and the write happens at once. The follow-up task
                        // runs in the guide state's own scope, not in the EPG section's scope.
                        final String s1 = !s.equals("calendar") ? "navigation" : "calendar";
                        viewMode.set(null, s1);
                        CoroutineLauncher.launch(guideState.scope, null, new GuideStateTask(guideState, null, 6), 3);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                epgPanel.onChanged.invoke();
                return;
            }
            case 20: {
                this.generalSection.advance(a);
                return;
            }
            case 22:
            case 24: {
                final SafetySection safetySection = this.safetySection;
                // Rows 22 and 24 go to the safety section. Row 23 is listed in the same section
                // spec but has no case here, so activating it does nothing.
                final PlayerViewModel b2 = safetySection.viewModel;
                if (a == 24) {
                    safetySection.index24 = Math.floorMod(safetySection.index24 + 1, safetySection.values24.length);
                    final HeaderBinding e = safetySection.binding;
                    if (e != null) {
                        e.value24.setText(((String[]) safetySection.labels24.getValue())[safetySection.index24]);
                    }
                    CoroutineLauncher.launch(safetySection.scope, null, new PanelTask(16, null, safetySection), 3);
                    return;
                }
                // Computed but not stored yet, so a PIN request can still stop the change.
                final int next = Math.floorMod(safetySection.index22 + 1, ((String[]) safetySection.labels22.getValue()).length);
                // Only the step from position 0 to position 1 is guarded. With a pin gate present,
                // the change is handed to the gate along with the pending index, and this method
                // returns with index22 unchanged. Without a gate the change is applied at once and
                // parental control is switched off.
                if (next == 1 && safetySection.index22 == 0) {
                    final PinGate pinGate = safetySection.host.session.pinGate;
                    if (pinGate != null) {
                        pinGate.request(new ParentalControlChange(next, 1, safetySection));
                        return;
                    }
                    safetySection.index22 = next;
                    safetySection.showValue22();
                    b2.setParentalControlEnabled(false);
                    return;
                }
                safetySection.index22 = next;
                safetySection.showValue22();
                // Position 0 means parental control is enabled. Example with two labels: index22
                // at 1 wraps to 0 and enables parental control without any PIN request.
                b2.setParentalControlEnabled(next == 0);
                return;
            }
            case 44: {
                // Activating row 44 only runs onDismiss, and only when it is set; no setting is
                // stored.
                final PanelAction onDismiss = this.onDismiss;
                if (onDismiss != null) {
                    onDismiss.run();
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Styles one row as highlighted when b is true, or as plain when it is false, and when
     * highlighting also scrolls the row to the middle of its ScrollView.
     */
    public final void styleRow(final View view, final boolean b) {
        // An existing GradientDrawable background is reused, so repeated calls restyle the row in
        // place. Any other background is replaced by a new GradientDrawable with the panel's
        // corner radius.
        final Drawable background = view.getBackground();
        GradientDrawable gradientDrawable;
        if (background instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable)background;
        }
        else {
            gradientDrawable = null;
        }
        final Dimensions metrics = this.metrics;
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(metrics.cornerRadius());
            view.setBackground(gradientDrawable);
        }
        // The row's look depends on layoutMode and on b; the numeric arguments are passed through
        // unchanged.
        ProbeKind.applyItemStyle(view, gradientDrawable, this.layoutMode, b, false, false, metrics.cornerRadius(), 150994943, 0, 2063152);
        // The ancestor search and the scroll happen only when highlighting, so plain-styled rows
        // never move the scroll position.
        if (b) {
            ScrollView scrollContainer = this.scrollContainer;
            // The cache is filled only when a ScrollView is found, so a row outside any ScrollView
            // leaves it empty and the next highlighted row repeats the search.
            if (scrollContainer == null) {
                ViewParent parent = view.getParent();
                while (true) {
                    if (parent == null) {
                        scrollContainer = null;
                        break;
                    }
                    if (parent instanceof ScrollView) {
                        scrollContainer = (ScrollView)parent;
                        break;
                    }
                    parent = parent.getParent();
                }
                if (scrollContainer != null) {
                    this.scrollContainer = scrollContainer;
                }
            }
            if (scrollContainer != null) {
                // Scrolls so that the selected row sits in the middle of the scroll container.
                final int n = view.getTop();
                View view2 = view;
                int top = 0;
                // view.getTop is relative to the row's parent, so the loop adds the top of each
                // ancestor up to the direct child of the scroll container; the sum is the row's
                // offset within the scrolled content. The loop also stops at the first parent that
                // is not a View.
                while (!Objects.equals(view2.getParent(), scrollContainer) && view2.getParent() instanceof View) {
                    final ViewParent parent2 = view2.getParent();
                    view2 = (View)parent2;
                    top += view2.getTop();
                }
                // Example: an offset of 900, a container height of 600 and a row height of 80 give
                // 900 - 300 + 40 = 640. Only negative results, which occur for rows near the top,
                // are clamped here.
                final int n2 = n + top - scrollContainer.getHeight() / 2 + view.getHeight() / 2;
                int n3;
                if (n2 < 0) {
                    n3 = 0;
                }
                else {
                    n3 = n2;
                }
                scrollContainer.scrollTo(0, n3);
            }
        }
    }

    /**
     * Restyles the header panel's root background from layoutMode and sectionMode, using
     * PANEL_COLOR.
     */
    public final void styleHeaderPanel(final HeaderBinding headerBinding) {
        final LinearLayout h = headerBinding.root;
        ProbeKind.applyPanelStyle(h, this.layoutMode, this.sectionMode, PANEL_COLOR);
    }

    /**
     * Applies a choice from the picker list. An out-of-range index is ignored, but the compact
     * panel is still hidden, selectionLocked is still cleared and the highlight is still
     * refreshed.
     */
    public final void selectPickerValue(final int index) {
        final PlayerSection videoPanel = this.playerSection;
        final int[] values = videoPanel.pickerValues;
        if (index >= 0 && index < values.length) {
            videoPanel.pickerIndex = index;
            final HeaderBinding e = videoPanel.binding;
            if (e != null) {
                e.pickerValue.setText(videoPanel.formatPickerValue(values[index]));
            }
            // pickerIndex was just set to index, so this reads values[index].
            final int value = values[videoPanel.pickerIndex];
            CoroutineLauncher.launch(videoPanel.scope, null, new VideoIntSaver(videoPanel, value, null, 1), 3);
        }
        this.hideCompactPanel();
        this.selectionLocked = false;
        this.updateSelection();
    }

    /**
     * Follows the same flow as selectPickerValue, for the EPG offset list. The onChanged call
     * happens only for a valid index.
     */
    public final void selectEpgOffset(final int index) {
        final EpgSection epgPanel = this.epgSection;
        final int[] offsets = epgPanel.offsetMinutes;
        if (index >= 0 && index < offsets.length) {
            epgPanel.offsetIndex = index;
            final int minutes = offsets[index];
            final HeaderBinding f = epgPanel.binding;
            if (f != null) {
                final TextView view = f.offsetValue;
                String text;
                // Zero is shown as "0". Other offsets are shown in whole hours by integer
                // division, so 90 minutes shows 1 and the remainder is dropped.
                if (minutes == 0) {
                    text = "0";
                }
                else {
                    final int hours = minutes / 60;
                    final Context context = epgPanel.context;
                    text = context.getString(R.string.settings_epg_offset_hours, new Object[] { hours });
                }
                view.setText(text);
            }
            final int value = offsets[epgPanel.offsetIndex];
            CoroutineLauncher.launch(epgPanel.scope, null, new EpgIntSaver(epgPanel, value, null, 2), 3);
            epgPanel.onChanged.invoke();
        }
        this.hideCompactPanel();
        this.selectionLocked = false;
        this.updateSelection();
    }

    public final void styleCompactPanel(final CompactPanelViews compactPanelViews) {
        final LinearLayout i = compactPanelViews.root;
        ProbeKind.applyPanelStyle(i, this.layoutMode, this.sectionMode, PANEL_COLOR);
    }

    /**
     * Counts the call, replays the entry transition when the panel is visible, closes the compact
     * panel and unlocks the selection, then commits a pending change to row 8.
     */
    public final void animateRefresh() {
        ++this.refreshCount;
        final HeaderBinding views = this.views;
        if (views == null) {
            return;
        }
        final View h = views.root;
        // The locale is reapplied and the entry transition scheduled only while the header panel
        // is visible.
        if (h.getVisibility() == View.VISIBLE) {
            LocaleHelper.applyLocale(this.activity);
            EntryTransitions.schedule(h, new PostLayoutRequest(this.transitionMode, (float)this.metrics.slideDistance()));
        }
        this.hideCompactPanel();
        this.selectionLocked = false;
        final EpgSection epgPanel = this.epgSection;
        final int index8 = epgPanel.index8;
        final int committed = epgPanel.committedIndex8;
        // Returns early when row 8's index still equals the one committed last time.
        if (index8 == committed) {
            return;
        }
        // The saver is told whether the new value is larger than the committed one. Example with
        // values 1, 3 and 7: committed position 1 and current position 2 compare 7 > 3, which
        // gives true.
        final boolean b = epgPanel.values8[index8] > epgPanel.values8[committed];
        CoroutineLauncher.launch(epgPanel.scope, null, new EpgRangeSaver(b, epgPanel, null), 3);
        // Marked as committed right after the launch rather than when the save finishes, so a
        // second call made before then does not launch another save.
        epgPanel.committedIndex8 = epgPanel.index8;
    }

    /**
     * Fades the root out only when it is visible, but still sends false to onVisibilityChange when
     * the root is already hidden. With no compactViews the method does nothing, and the callback
     * is not run.
     */
    public final void hideCompactPanel() {
        final CompactPanelViews compactViews = this.compactViews;
        if (compactViews == null) {
            return;
        }
        final View root = compactViews.root;
        if (root.getVisibility() == View.VISIBLE) {
            ViewFades.fadeOutWithDefaults(root, null, 6);
        }
        final ValueCallback onVisibilityChange = this.onVisibilityChange;
        if (onVisibilityChange != null) {
            onVisibilityChange.accept(Boolean.FALSE);
        }
    }

    /**
     * Restyles every row so that only the one at selectedIndex is highlighted; through styleRow,
     * that row is also scrolled into view.
     */
    public final void rebindRows() {
        final Iterator iterator = this.rows.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            final int index = i + 1;
            // Guards the running index against int overflow, as Kotlin's indexed iteration does;
            // the check cannot trigger for a list of ordinary size.
            if (i < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
            final PanelRow panelRow = (PanelRow)next;
            View view;
            if (panelRow instanceof HeaderRow) {
                view = ((HeaderRow)panelRow).view;
            }
            else {
                // Rows are either a HeaderRow or a ValueRow. Any other type ends the loop early
                // and leaves lastSelected unchanged.
                if (!(panelRow instanceof ValueRow)) {
                    Failures.noWhenBranchMatched();
                    return;
                }
                view = ((ValueRow)panelRow).view;
            }
            this.styleRow(view, i == this.selectedIndex);
            i = index;
        }
        // Recorded so that updateSelection later needs to restyle only the previous row and the
        // new one.
        this.lastSelected = this.selectedIndex;
    }

    /**
     * Returns true only for a value row with id 35 while row 31 is at position 0, which matches
     * the early return in advanceValue. An out-of-range position or a header row gives false.
     */
    public final boolean isRowLocked(final int n) {
        final PanelRow panelRow = (PanelRow) CollectionUtils.getOrNull(n, this.rows);
        if (panelRow == null) {
            return false;
        }
        return panelRow instanceof ValueRow && ((ValueRow) panelRow).id == 35 && this.playerSection.index31 == 0;
    }

    /**
     * Rebuilds the flat row list from views: one header per section in buildSections order, that
     * section's value rows only when it is expanded, and finally rows 25 and 26, which belong to
     * no section and are always present. Example: with every section collapsed the list has 5
     * headers plus 2 rows, 7 in all; expanding only the first section adds its 4 rows, giving 11.
     */
    public final void rebuildRows() {
        final HeaderBinding views = this.views;
        if (views == null) {
            return;
        }
        final List sections = buildSections(views);
        final ArrayList<PanelRow> list = new ArrayList<PanelRow>();
        // The bound of 5 matches the length of both the sections list and sectionExpanded.
        for (int i = 0; i < 5; ++i) {
            final SectionSpec sectionSpec = (SectionSpec) sections.get(i);
            list.add(new HeaderRow(i, sectionSpec.header, sectionSpec.arrow, sectionSpec.content));
            if (this.sectionExpanded[i]) {
                final ArrayList pairs = CollectionUtils.zip(sectionSpec.ids, sectionSpec.rows);
                final int size = pairs.size();
                int j = 0;
                while (j < size) {
                    final ValuePair keyValuePair = (ValuePair) pairs.get(j);
                    ++j;
                    final int id = ((Number) keyValuePair.first).intValue();
                    list.add(new ValueRow((View) keyValuePair.second, id));
                }
            }
        }
        list.add(new ValueRow(views.row25, 25));
        list.add(new ValueRow(views.row26, 26));
        this.rows = list;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it restyles only the panel backgrounds,
     * because rows are styled from layoutMode alone.
     */
    public final void setSectionMode(final String sectionMode) {
        if (Objects.equals(this.sectionMode, sectionMode)) {
            return;
        }
        this.sectionMode = sectionMode;
        final HeaderBinding views = this.views;
        if (views != null) {
            this.styleHeaderPanel(views);
        }
        final CompactPanelViews compactViews = this.compactViews;
        if (compactViews != null) {
            this.styleCompactPanel(compactViews);
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it restyles the header panel and every
     * row, because styleRow reads layoutMode; then it passes the new mode to the linked panel and
     * restyles the compact panel.
     */
    public final void setLayoutMode(final String s) {
        if (Objects.equals(this.layoutMode, s)) {
            return;
        }
        this.layoutMode = s;
        final HeaderBinding views = this.views;
        if (views != null) {
            this.styleHeaderPanel(views);
            this.rebindRows();
        }
        final StyledPanel linkedPanel = this.linkedPanel;
        if (linkedPanel != null) {
            linkedPanel.applyLayoutMode(s);
        }
        final CompactPanelViews compactViews = this.compactViews;
        if (compactViews != null) {
            this.styleCompactPanel(compactViews);
        }
    }

    /**
     * n is a section position from 0 to 4; any other value throws from the list lookup. The method
     * flips the section's flag, animates the content and the arrow, rebuilds the rows and restyles
     * them.
     */
    public final void toggleSection(final int n) {
        final HeaderBinding views = this.views;
        if (views == null) {
            return;
        }
        final SectionSpec sectionSpec = (SectionSpec) buildSections(views).get(n);
        final boolean b = this.sectionExpanded[n];
        this.sectionExpanded[n] = !b;
        final View c = sectionSpec.content;
        final View b2 = sectionSpec.arrow;
        // Running animations are cancelled first, so the new animation starts from the current
        // alpha and rotation instead of competing with the old one.
        c.animate().cancel();
        b2.animate().cancel();
        // b holds the state from before the flip, so false here means the section is expanding.
        if (!b) {
            c.setVisibility(View.VISIBLE);
            c.setAlpha(0.0f);
            // The content is made visible at alpha 0 and faded in over 150 ms, while the arrow
            // turns back to 0 degrees.
            c.animate().alpha(1.0f).setDuration(150L).withLayer().start();
            b2.animate().rotation(0.0f).setDuration(150L).start();
        }
        else {
            c.animate().alpha(0.0f).setDuration(120L).withLayer().withEndAction(() -> {
                // The end action checks the flag again, so a section reopened during the 120 ms
                // fade is not hidden.
                if (!this.sectionExpanded[n]) {
                    c.setVisibility(View.GONE);
                }
            }).start();
            b2.animate().rotation(-90.0f).setDuration(150L).start();
        }
        this.rebuildRows();
        // On collapse, the highlighted row may have been one of the removed value rows, so the
        // selection moves to this section's header, which rebuildRows always includes.
        if (b) {
            // Moves the selection onto the header of the collapsed section.
            final Iterator iterator = this.rows.iterator();
            int n2 = 0;
            while (true) {
                if (iterator.hasNext()) {
                    final PanelRow next = (PanelRow) iterator.next();
                    if (!(next instanceof HeaderRow) || ((HeaderRow)next).section != n) {
                        ++n2;
                        continue;
                    }
                }
                else {
                    n2 = -1;
                }
                // n2 stays -1 only if the header is missing, and in that case the selection is
                // left as it was.
                if (n2 >= 0) {
                    this.selectedIndex = n2;
                }
                break;
            }
        }
        this.rebindRows();
    }

    /**
     * Restyles only the previously highlighted row and the newly selected one instead of every
     * row, relying on lastSelected from the last rebindRows or updateSelection.
     */
    public final void updateSelection() {
        final int last = this.lastSelected;
        // The previous position is unstyled only while it is still inside rows and differs from
        // the new one. A value of -1, or a position past the end of a shrunken list, is skipped.
        if (last >= 0 && last < this.rows.size()) {
            final int previous = this.lastSelected;
            if (previous != this.selectedIndex) {
                final PanelRow panelRow = (PanelRow) this.rows.get(previous);
                View view;
                if (panelRow instanceof HeaderRow) {
                    view = ((HeaderRow) panelRow).view;
                }
                else {
                    if (!(panelRow instanceof ValueRow)) {
                        Failures.noWhenBranchMatched();
                        return;
                    }
                    view = ((ValueRow) panelRow).view;
                }
                this.styleRow(view, false);
            }
        }
        final int size = this.rows.size();
        final int selected = this.selectedIndex;
        // For an out-of-range selection this call highlights no row, but the position is still
        // recorded in lastSelected.
        if (selected >= 0 && selected < size) {
            final PanelRow panelRow = (PanelRow) this.rows.get(selected);
            View view;
            if (panelRow instanceof HeaderRow) {
                view = ((HeaderRow) panelRow).view;
            }
            else {
                if (!(panelRow instanceof ValueRow)) {
                    Failures.noWhenBranchMatched();
                    return;
                }
                view = ((ValueRow) panelRow).view;
            }
            // Highlighting also scrolls, so a call with an unchanged selection re-centers the row.
            this.styleRow(view, true);
        }
        this.lastSelected = this.selectedIndex;
    }

    // Used by PanelActionTask (kind 23)
    /**
     * Styles freshly inflated or reshown views with the current modes: the panel's background by layoutMode and
     * sectionMode, and its rows by layoutMode.
     */
    public final void applyModes(final HeaderBinding headerBinding) {
        this.styleHeaderPanel(headerBinding);
        // Rows are styled from this.rows, whose views came from views at the last rebuildRows, not
        // from the headerBinding argument, so only rows already built are restyled here.
        this.rebindRows();
    }
}
