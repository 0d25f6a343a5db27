// Stand-in for Paper's API (stubs/): the one sound the plug-in plays.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
