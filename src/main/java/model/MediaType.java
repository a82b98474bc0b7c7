/*
 * Kind of media; MediaLoader swaps UNKNOWN for the folder's requested type.
 */
package model;

public enum MediaType {
    IMAGE, VIDEO, UNKNOWN
}
