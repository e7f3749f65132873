/*
 * Gathers panel views into named columns. addView maps a child's id to a column name, then places
 * the child inside that column's own FrameLayout instead of adding it directly. Columns are made
 * on first use by getColumn and kept in insertion order. Each child is sized from its layout width
 * or from the controller's stored or default width. Every non-null add, direct or into a column,
 * ends by telling the listener the panels changed.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class PanelColumnLayout extends FrameLayout {
    public final SidePanelHost controller;
    public final PanelCallback listener;
    public final LinkedHashMap columns;

    public PanelColumnLayout(SidePanelHost controller, MainActivity activity, PanelCallback listener) {
        super(activity);
        this.controller = controller;
        this.listener = listener;
        this.columns = new LinkedHashMap();
    }

    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams params) {
        // Null children go straight to FrameLayout, with no listener call.
        if (view == null) {
            super.addView(view, index, params);
            return;
        }
        // Any id not matched below leaves column null, so the view is added directly.
        String column = null;
        int id = view.getId();
        if (id == R.id.menuPanelRoot) {
            column = "menu";
        } else {
            if (id == R.id.categoryPanelRoot) {
                column = "categories";
            } else {
                if (id == R.id.channelPanelRoot) {
                    column = "channels";
                } else {
                    if (id == R.id.channelInfoRoot) {
                        column = "channelDetails";
                    } else {
                        if (id == R.id.epgPanelRoot) {
                            column = "epg";
                        } else {
                            if (id == R.id.settingsPanelRoot
                                    || id == R.id.subscriptionsPanelRoot
                                    || id == R.id.serverPanelRoot
                                    || id == R.id.sortProfileRoot
                                    || id == R.id.fundPanelRoot) {
                                column = "detail";
                            } else {
                                if (id == R.id.valuePickerRoot || id == R.id.serverListRoot) {
                                    column = "detailSecondary";
                                }
                            }
                        }
                    }
                }
            }
        }
        PanelCallback panelListener = this.listener;
        int viewId = view.getId();
        // Views with no column, and the two slide scrims, stay direct children of this layout.
        if (column == null
                || viewId == R.id.epgSlideScrim
                || viewId == R.id.serverListSlideScrim) {
            super.addView(view, index, params);
            panelListener.onPanelsChanged();
            return;
        }
        // The tag marks the view as placed in a unified column; its own background is cleared so
        // the column's color shows.
        view.setTag(R.id.tag_unified_panel_column, Boolean.TRUE);
        view.setBackground(null);
        ViewGroup columnLayout = getColumn(column);
        int childWidth;
        // Only a positive width wins; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 fall through. For
        // example, a channels root added with width 0 takes contentWidths "channels" if set, else
        // defaultWidth("channels").
        if (params != null && params.width > 0) {
            childWidth = params.width;
        } else {
            // No explicit width: use the stored override, else the column's default width.
            Integer override = (Integer) this.controller.contentWidths.get(column);
            childWidth = override != null ? override.intValue() : this.controller.defaultWidth(column);
        }
        // Height -1 is MATCH_PARENT, aligned to the start edge.
        columnLayout.addView(view, new FrameLayout.LayoutParams(childWidth, -1, Gravity.START));
        panelListener.onPanelsChanged();
    }

    public final FrameLayout getColumn(String name) {
        // Throws NullPointerException for a null name.
        name.getClass();
        FrameLayout column = (FrameLayout) this.columns.get(name);
        if (column != null) {
            return column;
        }
        Context context = getContext();
        PanelView column2 = new PanelView(Objects.requireNonNull(context));
        column2.setClipChildren(true);
        column2.setClipToPadding(true);
        column2.setClickable(false);
        column2.setFocusable(false);
        column2.setVisibility(View.INVISIBLE);
        int color = SidePanelHost.panelColor(this.controller, name);
        column2.setBackgroundColor(color);
        column2.setTag(R.id.tag_unified_panel_column, Boolean.TRUE);
        // Stored in the map before addView, since that call goes back through this class's addView
        // override.
        this.columns.put(name, column2);
        // A new column starts at width 0 and full height.
        addView(column2, new FrameLayout.LayoutParams(0, -1, Gravity.START));
        return column2;
    }
}
