/*
 * Kinds of bulk work whose progress is reported to an ActionListener.
 */
package model;

public enum ActionType {
    DELETE, RESTORE, IMPORT
}
