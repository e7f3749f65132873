/*
 * Two UI events: a panel opening and a tab change.
 */
package unnamed;

public enum UiEvent {
   PANEL_OPEN,
   TAB_CHANGE;
}
