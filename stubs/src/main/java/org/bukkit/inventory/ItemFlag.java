// Stand-in for Paper's API (stubs/): tooltip parts an item can hide.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES
}
