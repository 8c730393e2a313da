/*
 * Empty final class with no fields or methods.
 */
package app.sync.model;

public final class Placeholder {
}
