/*
 * Marker interface with no methods; its unused warnings are suppressed.
 */
package app.audit.ui;

@SuppressWarnings("unused")
public interface PopupCallback {

}
