// The stand-in server's console (stubs/): loads the plug-in from the classpath, puts one player online and runs the lines typed on standard input.
package dev.minelor.obx.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class Console {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();
    private static final String HELP = "Lines: /<command> (as the player), console <command>, tab <command>, "
            + "hold|offhand <material> [amount], slot <n> <material> [amount], name <MiniMessage>, lore <MiniMessage>, "
            + "enchant <key> <level>, pdc <namespace:key> <value>, damage <n>, click <slot> [right], click inventory <slot>, "
            + "view, wait <seconds>, perm -<node>|+<node>, stop";

    private final Server server;
    private final Player player;
    private final PrintStream out;

    public Console(Server server, Player player, PrintStream out) {
        this.server = server;
        this.player = player;
        this.out = out;
    }

    /**
     * The plug-in's data folder goes under the folder given as the first argument, "plugins" by default.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.getPluginManager().loadPlugin(Console.class.getClassLoader(), new File(args.length > 0 ? args[0] : "plugins"));
        Console console = new Console(server, new Player(server, "Steve"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && console.execute(line)) {
            // Each line has run; stop or the end of input ends the loop.
        }
        server.getPluginManager().disablePlugins();
    }

    /**
     * Runs one line and echoes it first; false only for "stop". A mistake prints an error line and
     * the console goes on.
     */
    public boolean execute(String line) {
        String text = line.strip();
        if (text.isEmpty()) {
            return true;
        }
        out.println("> " + text);
        String[] words = text.split(" +");
        String rest = text.substring(words[0].length()).strip();
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "console" -> server.dispatchCommand(server.getConsoleSender(), rest);
                case "tab" -> out.println("[tab] " + String.join(", ",
                        server.tabComplete(player, line.stripLeading().substring(words[0].length()).stripLeading())));
                case "hold" -> put(0, words, 1);
                case "offhand" -> put(PlayerInventory.OFF_HAND_SLOT, words, 1);
                case "slot" -> put(Integer.parseInt(words[1]), words, 2);
                case "name" -> editHand(meta -> meta.displayName(MINI_MESSAGE.deserialize(rest)));
                case "lore" -> editHand(meta -> {
                    List<Component> lore = new ArrayList<>(meta.hasLore() ? meta.lore() : List.of());
                    lore.add(MINI_MESSAGE.deserialize(rest));
                    meta.lore(lore);
                });
                case "enchant" -> hand().addUnsafeEnchantment(Enchantment.valueOf(constant(words[1])), Integer.parseInt(words[2]));
                case "pdc" -> editHand(meta -> store(meta.getPersistentDataContainer(), NamespacedKey.fromString(words[1]), words[2]));
                case "damage" -> editHand(meta -> ((Damageable) meta).setDamage(Integer.parseInt(words[1])));
                case "click" -> {
                    if (words[1].equals("inventory")) {
                        server.click(player, false, Integer.parseInt(words[2]), true);
                    } else {
                        server.click(player, true, Integer.parseInt(words[1]), words.length < 3 || !words[2].equals("right"));
                    }
                }
                case "view" -> view();
                case "wait" -> server.tick(Long.parseLong(words[1]) * 20);
                case "perm" -> {
                    if (!words[1].startsWith("-") && !words[1].startsWith("+")) {
                        throw new IllegalArgumentException("perm takes -<node> or +<node>");
                    }
                    player.setPermission(words[1].substring(1), words[1].startsWith("+"));
                }
                default -> {
                    if (text.startsWith("/")) {
                        server.dispatchCommand(player, text.substring(1));
                    } else {
                        out.println("[help] " + HELP);
                    }
                }
            }
        } catch (RuntimeException exception) {
            out.println("[error] " + exception);
        }
        return true;
    }

    private void put(int slot, String[] words, int index) {
        Material material = Material.valueOf(constant(words[index]));
        int amount = words.length > index + 1 ? Integer.parseInt(words[index + 1]) : 1;
        player.getInventory().setItem(slot, new ItemStack(material, amount));
    }

    private ItemStack hand() {
        ItemStack item = player.getInventory().getItem(0);
        if (item == null) {
            throw new IllegalStateException("The main hand is empty; hold an item first.");
        }
        return item;
    }

    // The meta is a copy, so it is set back once edited.
    private void editHand(Consumer<ItemMeta> edit) {
        ItemStack item = hand();
        ItemMeta meta = item.getItemMeta();
        edit.accept(meta);
        item.setItemMeta(meta);
    }

    // A whole number is stored as an integer, anything else as a string.
    private static void store(PersistentDataContainer container, NamespacedKey key, String value) {
        try {
            container.set(key, PersistentDataType.INTEGER, Integer.parseInt(value));
        } catch (NumberFormatException exception) {
            container.set(key, PersistentDataType.STRING, value);
        }
    }

    // "minecraft:diamond_sword" and "diamond_sword" both give DIAMOND_SWORD.
    private static String constant(String key) {
        return key.substring(key.indexOf(':') + 1).toUpperCase(Locale.ROOT);
    }

    private void view() {
        Inventory top = player.getOpenInventory().getTopInventory();
        out.println("[view] " + PLAIN_TEXT.serialize(player.getOpenInventory().title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  " + slot + ": ");
            line.append(meta.hasDisplayName() ? PLAIN_TEXT.serialize(meta.displayName()) : item.getType().getKey().toString());
            line.append(" (").append(item.getType().getKey()).append(item.getAmount() > 1 ? " x" + item.getAmount() : "").append(')');
            if (meta.hasLore()) {
                for (Component lore : meta.lore()) {
                    line.append(" | ").append(PLAIN_TEXT.serialize(lore));
                }
            }
            out.println(line);
        }
    }
}
