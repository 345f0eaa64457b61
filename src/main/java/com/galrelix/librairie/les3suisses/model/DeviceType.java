/*
 * Two device kinds with no attached data or behaviour.
 */
package com.galrelix.librairie.les3suisses.model;

public enum DeviceType {
    SMARTPHONE,
    TABLET
}
