/*
 * Handles the plugin's main command by its first argument. A first switch serves subcommands that
 * need no player data: reload, reset and the points leaderboard listing. A second switch serves
 * the sender's own points, kill streak, rank and next rank, and the admin commands that add,
 * remove or set points, which may then trigger rank-up or rank-down actions. Every path returns
 * true, so Bukkit never prints the command's usage text. Null message templates are skipped
 * silently.
 */
package me.renlario.killranks.command;

import java.util.HashMap;
import java.util.StringJoiner;

import me.renlario.killranks.KillRanks;
import me.renlario.killranks.file.Database;
import me.renlario.killranks.file.Messages;
import me.renlario.killranks.rank.PlayerRankHandler;
import me.renlario.killranks.rank.Rank;
import me.renlario.killranks.util.StringUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MainCommandExecutor implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // A bare command with no subcommand does nothing.
        int length = args.length;
        if (length == 0)
            return true;

        KillRanks plugin = KillRanks.getPlugin();
        Messages messages = plugin.getMessages();

        switch (args[0].toLowerCase()) {
            case "reload":
            case "rl":
                if (sender.hasPermission("killranks.reload")) {
                    plugin.reload();
                    sendMessage(messages.RELOAD, sender);
                } else {
                    sendMessage(messages.NO_PERMISSION, sender);
                }
                return true;
            case "reset":
                if (sender.hasPermission("killranks.reset")) {
                    plugin.getPlayerDatabase().clear();
                    sendMessage(messages.RESET_DATA, sender);
                } else {
                    sendMessage(messages.NO_PERMISSION, sender);
                }
                return true;
            case "top":
                String format = plugin.getConfiguration().getLeaderboardFormat();
                if (format == null)
                    return true;

                HashMap<String, String> replaceables = new HashMap<>(5);
                StringJoiner message = new StringJoiner("\n");
                int position = 1;
                // Console senders get a null player, so placeholders in the format are resolved
                // without a player.
                Player player = sender instanceof Player ? (Player) sender : null;

                // One map is reused for every row because each key is overwritten on every pass.
                // Positions start at 1, so the first entry shows pos "1".
                for (Database.PlayerData data : plugin.getPointsLeaderboard()) {
                    replaceables.put("pos", Integer.toString(position++));
                    replaceables.put("player", data.getName());
                    replaceables.put("points", data.getPointsString());
                    replaceables.put("killstreak", data.getKillStreakString());
                    replaceables.put("rank", data.getID(data.getRank()));
                    replaceables.put("tag", data.getTag(data.getRank()));

                    message.add(StringUtil.replaceAll(
                            StringUtil.setPlaceholders(format, player),
                            replaceables));
                }

                // When the leaderboard is empty, the joined message is an empty string and that is
                // what gets sent.
                sender.sendMessage(message.toString());

                return true;
        }

        Database database = plugin.getPlayerDatabase();

        // Reached only for subcommands that the first switch did not return on.
        switch (args[0].toLowerCase()) {
            case "points":
                // The view subcommands reply only to players. Console senders get no output.
                if (sender instanceof Player) {
                    Database.PlayerData data = database.getPlayerData((Player) sender);
                    sendMessage(messages.VIEW_POINTS, sender, "{points}", data.getPointsString());
                }
                return true;
            case "killstreak":
                if (sender instanceof Player) {
                    Database.PlayerData data = database.getPlayerData((Player) sender);
                    sendMessage(messages.VIEW_KILLSTREAK, sender, "{killstreak}", data.getKillStreakString());
                }
                return true;
            case "rank":
                if (sender instanceof Player) {
                    Database.PlayerData data = database.getPlayerData((Player) sender);
                    sendMessage(messages.VIEW_RANK, sender, "{rank}", data.getID(data.getRank()));
                }
                return true;
            case "next-rank": {
                if (sender instanceof Player) {
                    Database.PlayerData data = database.getPlayerData((Player) sender);
                    sendMessage(messages.VIEW_NEXT_RANK, sender, "{next_rank}",
                            data.getID(data.getRank() == null ? null : data.getRank().next()));
                }
            }
            return true;
            case "add-points":
            case "remove-points":
            case "set-points":
                if (sender.hasPermission("killranks.set-points")) {
                    // Accepts the amount plus an optional target name. For example, "add-points 5
                    // Steve" has length 3 and targets Steve, while "add-points 5" has length 2 and
                    // targets the sender.
                    if (length != 2 && length != 3) return true;
                    // A non-numeric amount throws NumberFormatException, which is caught below and
                    // ends the command without a reply.
                    try {
                        String argumentAmount = args[1];
                        int amount = Integer.parseInt(argumentAmount);
                        Player player;
                        if (length == 3) {
                            // Bukkit.getPlayer looks up online players only. An unknown or offline
                            // name given with three arguments ends the command silently.
                            player = Bukkit.getPlayer(args[2]);
                        } else {
                            player = null;
                        }
                        if (player == null) {
                            if (length == 2 && sender instanceof Player) {
                                player = (Player) sender;
                            } else return true;
                        }
                        Database.PlayerData data = database.getPlayerData(player);
                        String msg;
                        // The first letter of the subcommand picks the operation: 'a' adds, 'r'
                        // removes, and anything else, meaning set-points, sets the value.
                        switch (args[0].charAt(0)) {
                            case 'a':
                                msg = messages.ADD_POINTS;
                                data.addPoints(amount);
                                break;
                            case 'r':
                                msg = messages.REMOVE_POINTS;
                                data.removePoints(amount);
                                break;
                            default:
                                msg = messages.SET_POINTS;
                                data.setPoints(amount);
                                break;
                        }

                        // The rank for the new point total is looked up and stored. Actions run
                        // only when the value returned by setRank differs from the rank held
                        // before and the new total maps to a rank.
                        Rank previous = data.getRank();
                        Rank next = plugin.getRankManager().getRankByPoints(data.getPoints());
                        if (previous != data.setRank(next) && next != null) {
                            if (plugin.getConfiguration().allowsPointCountChangeEvents()) {
                                // isHigher chooses between the rank's promotion commands and
                                // messages and its rank-down ones. The target player is passed in
                                // a different argument slot for each case.
                                if (plugin.getRankManager().isHigher(next, previous)) {
                                    PlayerRankHandler.message(
                                            next.getCommands(),
                                            next.getMessage(),
                                            next.getBroadcastMessage(),
                                            player, player, null, data, previous);
                                } else {
                                    PlayerRankHandler.message(
                                            next.getRankDownCommands(),
                                            next.getRankDownMessage(),
                                            next.getRankDownBroadcastMessage(),
                                            player, null, player, data, previous);
                                }
                            }
                        }
                        // {amount} is filled with the raw argument text, for example "5", rather
                        // than the parsed number.
                        if (msg != null) {
                            sender.sendMessage(
                                    msg.replace("{amount}", argumentAmount)
                                            .replace("{player}", player == null ? sender.getName() : player.getName()));
                        }
                    } catch (NumberFormatException ignore) {
                    }
                } else {
                    sendMessage(messages.NO_PERMISSION, sender);
                }
                return true;
            // Unknown subcommands send no reply. For players, the only effect is the getPlayerData
            // lookup.
            default:
                if (sender instanceof Player)
                    database.getPlayerData((Player) sender);
                return true;
        }
    }

    /**
     * A null template means the message is disabled, so nothing is sent.
     */
    private void sendMessage(String message, CommandSender sender) {
        if (message != null) sender.sendMessage(StringUtil.setPlaceholders(message, sender));
    }

    /**
     * Placeholders are resolved first, then the single given token such as "{points}" is replaced
     * with the value.
     */
    private void sendMessage(String message, CommandSender sender, String placeholder, String result) {
        if (message != null) sender.sendMessage(StringUtil.setPlaceholders(message, sender).replace(placeholder, result));
    }
}
