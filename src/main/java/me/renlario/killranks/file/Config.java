/*
 * Loads config.yml, writing the bundled default first when the file is absent, and reads each
 * setting through a Scanner wrapper with fallback defaults. Reading the ranks section adds every
 * rank straight into the plugin's RankManager, so that manager must exist before a Config is
 * built. Kill streak entries become KillStreak objects whose comma-separated range text is
 * compiled into small match predicates. getKillStreak later returns the first entry whose ranges
 * accept a given streak. All values except the auto-save period can be changed afterwards through
 * setters.
 */
package me.renlario.killranks.file;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import me.renlario.killranks.KillRanks;
import me.renlario.killranks.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;

public class Config {

    private boolean placeholderAPI;
    private boolean rankDown;
    private boolean pointCountChangeEvents;

    private String noRankText;
    private String noTagText;
    private String expansionIdentifier;

    private String leaderboardFormat;

    private final long autoSavePeriod;
    private Integer pointsFloor;
    private int leaderboardLength;

    private KillStreak[] killStreaks;

    public Config() {

        // reloadConfig re-reads the file from disk so that a plugin reload picks up edits.
        // saveDefaultConfig covers the first run.
        if (new File(KillRanks.getPlugin().getDataFolder(), "config.yml").exists()) {
            KillRanks.getPlugin().reloadConfig();
        } else {
            KillRanks.getPlugin().saveDefaultConfig();
        }

        Scanner scanner = new Scanner(KillRanks.getPlugin().getConfig());

        setPlaceholderAPIProperties(scanner);
        allowRankDown(scanner.getBoolean("RankDown", false));
        setNoRankText(scanner.getString("NoRankText", "&4N/A"));
        setNoTagText(scanner.getString("NoTagText", "&4N/A"));

        // The period is handed to runTaskTimer as both delay and period, so it is counted in
        // server ticks (20 per second). A value of 0 or less disables autosave.
        this.autoSavePeriod = scanner.getLong("AutoSavePeriod", 0L);
        // Kept as an Integer rather than an int, so the floor can hold null.
        setPointsFloor(scanner.getInteger("PointsFloor"));
        setPointCountChangeEventsEnabled(scanner.getBoolean("EnablePointCountChangeEvents", false));

        // setRanks must run after setNoTagText, because a rank without a Tag falls back to
        // getNoTagText().
        setLeaderboardProperties(scanner);
        setRanks(scanner);
        setKillStreaks(scanner);
    }

    public boolean allowsPlaceholderAPI() {
        return placeholderAPI;
    }

    public void allowPlaceholderAPI(boolean allow) {
        this.placeholderAPI = allow;
    }

    public String getExpansionIdentifier() {
        return expansionIdentifier;
    }

    public void setExpansionIdentifier(String identifier) {
        this.expansionIdentifier = identifier;
    }

    public boolean allowsRankDown() {
        return rankDown;
    }

    public void allowRankDown(boolean allow) {
        this.rankDown = allow;
    }

    public String getNoRankText() {
        return noRankText;
    }

    public void setNoRankText(String text) {
        this.noRankText = text;
    }

    public String getNoTagText() {
        return noTagText;
    }

    public void setNoTagText(String text) {
        this.noTagText = text;
    }

    public long getAutoSavePeriod() {
        return autoSavePeriod;
    }

    public Integer getPointsFloor() {
        return pointsFloor;
    }

    public void setPointsFloor(Integer points) {
        pointsFloor = points;
    }

    public void setPointCountChangeEventsEnabled(boolean enabled) {
        this.pointCountChangeEvents = enabled;
    }

    public boolean allowsPointCountChangeEvents() {
        return pointCountChangeEvents;
    }

    public int getLeaderboardLength() {
        return leaderboardLength;
    }

    public String getLeaderboardFormat() {
        return leaderboardFormat;
    }

    public void setLeaderboardFormat(String format) {
        this.leaderboardFormat = format;
    }

    public KillStreak[] getKillStreaks() {
        return killStreaks;
    }

    /**
     * Entries are checked in config order and the first match wins. For example, with entries
     * covering "1-5" and then "3", a streak of 3 returns the first entry. The result is null when
     * nothing matches or when no KillStreaks section exists.
     */
    public KillStreak getKillStreak(int streak)  {

        if (killStreaks != null) {
            for (KillStreak ks : killStreaks) {
                if (ks.match(streak)) return ks;
            }
            return null;
        }
        return null;
    }

    private void setPlaceholderAPIProperties(Scanner placeholderAPIScanner) {

        // Without this section, placeholderAPI stays false and the identifier stays null, which
        // makes KillRanks.load skip registering the hook.
        ConfigurationSection placeholderAPISection = placeholderAPIScanner.getConfigurationSection("PlaceholderAPI");
        if (placeholderAPISection == null)
            return;

        placeholderAPIScanner = new Scanner(placeholderAPISection);
        allowPlaceholderAPI(placeholderAPIScanner.getBoolean("Enabled", false));
        setExpansionIdentifier(placeholderAPIScanner.getString("Identifier"));
    }

    private void setLeaderboardProperties(Scanner leaderboardScanner) {

        // Without this section, the format stays null, so the top command prints nothing, and the
        // length stays 0.
        ConfigurationSection leaderboardSection = leaderboardScanner.getConfigurationSection("leaderboard");
        if (leaderboardSection == null)
            return;

        leaderboardScanner = new Scanner(leaderboardSection);
        leaderboardFormat = leaderboardScanner.getString("Format");
        leaderboardLength = leaderboardScanner.getInt("Length", 0);
    }

    private void setRanks(Scanner ranksScanner) {

        ConfigurationSection ranks = ranksScanner.getConfigurationSection("ranks");
        if (ranks == null)
            return;

        // getValues(false) returns only the direct children of the section. Each child must itself
        // be a section, or the cast below throws ClassCastException.
        for (Map.Entry<String, Object> entry : ranks.getValues(false).entrySet()) {

            ranksScanner = new Scanner((ConfigurationSection) entry.getValue(), true);
            // The key, with its colour codes translated, becomes the rank ID. {rank} in the tag is
            // replaced by that ID, so a tag of "[{rank}]" for key "Gold" becomes "[Gold]".
            String ID = StringUtil.translateAlternateColorCodes(entry.getKey());
            String tag = ranksScanner.getString("Tag", getNoTagText());

            KillRanks.getPlugin().getRankManager().add(
                    ID,
                    ranksScanner.getInt("Points", 0),
                    tag.replace("{rank}", ID),
                    ranksScanner.getStringArray("Commands"),
                    ranksScanner.joinList("Messages"),
                    ranksScanner.joinList("Broadcast"),
                    ranksScanner.getStringArray("RankDownCommands"),
                    ranksScanner.joinList("RankDownMessages"),
                    ranksScanner.joinList("RankDownBroadcast")
            );
        }
    }

    private void setKillStreaks(Scanner ksScanner) {

        ConfigurationSection killstreaksSection = ksScanner.getConfigurationSection("KillStreaks");
        if (killstreaksSection == null)
            return;

        // Each direct child section becomes one KillStreak, kept in the order getValues returns
        // them. A range that fails to parse propagates its exception out of the Config
        // constructor.
        killStreaks = killstreaksSection.getValues(false)
                .values()
                .stream()
                .map(v -> new Scanner((ConfigurationSection) v, true))
                .map(KillStreak::new)
                .toArray(KillStreak[]::new);
    }

    public static final class KillStreak {

        private final Range[] ranges;
        private final String[] commands;
        private final String[] breakCommands;
        private final String message;
        private final String breakMessage;
        private final String broadcast;
        private final String breakBroadcast;

        /**
         * Parses text such as "1-3, >10" into predicates. Spaces are removed and commas separate
         * the parts; a part with one dash is an inclusive range, so "1-3" matches 1, 2 and 3.
         */
        private KillStreak(Scanner scanner) {

            String inputRange = scanner.getString("range");
            LinkedList<Range> rangeList = new LinkedList<>();
            for (String part : inputRange.replace(" ", "").split(",")) {
                String[] rangeParts = part.split("-");
                String start = rangeParts[0];
                int from = StringUtil.parseInt(start);
                if (rangeParts.length == 1) {
                    // A single value is a bound: a leading '<' or trailing '>' means "less than",
                    // a leading '>' or trailing '<' means "greater than", and a plain number means
                    // an exact match.
                    if (start.startsWith("<") || start.endsWith(">")) {
                        rangeList.add(streak -> streak < from);
                    } else if (start.startsWith(">") || start.endsWith("<")) {
                        rangeList.add(streak -> streak > from);
                    } else {
                        rangeList.add(streak -> streak == from);
                    }
                }
                // Parts that split into more than two pieces, such as "1-2-3", match one of
                // neither branch and add no range.
                if (rangeParts.length == 2) {
                    int to = StringUtil.parseInt(rangeParts[1]);
                    rangeList.add(streak -> streak >= from && streak <= to);
                }
            }

            // A KillStreak whose text produced no predicate is rejected, so every entry can match
            // at least one value.
            if (rangeList.isEmpty()) {
                throw new IllegalArgumentException("Range cannot be empty.");
            }
            this.ranges = rangeList.toArray(new Range[rangeList.size()]);

            commands = scanner.getStringArray("commands");
            message = scanner.joinList("messages");
            broadcast = scanner.joinList("broadcast");

            breakCommands = scanner.getStringArray("breakcommands");
            breakMessage = scanner.joinList("breakmessages");
            breakBroadcast = scanner.joinList("breakbroadcast");
        }

        /**
         * A streak matches when any one of the comma-separated parts accepts it.
         */
        public boolean match(int streak) {
            for (Range range : ranges)
                if (range.match(streak)) return true;
            return false;
        }

        public String[] getCommands() {
            return commands;
        }

        public String[] getBreakCommands() {
            return breakCommands;
        }

        public String getMessage() {
            return message;
        }

        public String getBreakMessage() {
            return breakMessage;
        }

        public String getBroadcast() {
            return broadcast;
        }

        public String getBreakBroadcast() {
            return breakBroadcast;
        }

        /**
         * Each part of the range text becomes one of these, built as a lambda over the parsed
         * bounds.
         */
        private interface Range {
            boolean match(int streak);
        }
    }
}
