// Stand-in for Paper's API (stubs/): a loaded plug-in.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    PluginMeta getPluginMeta();

    Server getServer();
}
