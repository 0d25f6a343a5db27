// Stand-in for Paper's API (stubs/): a written book; no stand-in item carries it.
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
    boolean hasTitle();

    String getTitle();

    boolean hasAuthor();

    String getAuthor();

    int getPageCount();
}
