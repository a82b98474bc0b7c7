/*
 * Per-item operations passed to FileActionListener along with the item.
 */
package model;

public enum FileAction {
    DELETE, RESTORE, RENAME
}
