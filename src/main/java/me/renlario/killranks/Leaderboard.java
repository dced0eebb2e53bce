package me.renlario.killranks;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import me.renlario.killranks.file.Database;

/**
 * Ranking of {@link Database.PlayerData} that is sorted by
 * a customizable order.
 */
public class Leaderboard implements Iterable<Database.PlayerData> {

    /**
     * Ascending by the extracted key. Callers negate the key to get a highest-first order.
     */
    private final Comparator<Database.PlayerData> comparator;
    private int length;
    private Database.PlayerData[] topPlayers;

    public Leaderboard(ToIntFunction<Database.PlayerData> keyExtractor, int length) {
        comparator = Comparator.comparingInt(keyExtractor);
        setLength(length);
    }

    /**
     * Built lazily from the whole player map and cached until update() clears it.
     */
    private Database.PlayerData[] getTopPlayers() {
        if (topPlayers == null) {
            topPlayers = KillRanks.getPlugin().getPlayerDatabase().getPlayerDataMap().values()
                    .stream()
                    .sorted(comparator)
                    .limit(length())
                    .toArray(Database.PlayerData[]::new);
        }
        return topPlayers;
    }

    /**
     * Gets the top player data at a specified index.
     *
     * @param index the index.
     * @return The top player data at the specified index, or null if
     * the index is invalid.
     */
    public Database.PlayerData get(int index) {
        Database.PlayerData[] topPlayers = getTopPlayers();
        return (index >= 0 && index < topPlayers.length)? topPlayers[index] : null;
    }

    /**
     * Gets the maximum length of the leaderboard. Note that the number of
     * player data contained may be less than this value.
     *
     * @return The maximum length of this leaderboard.
     */
    public int length() {
        return length;
    }

    /**
     * Sets the maximum length of this leaderboard.
     *
     * @param len the length.
     */
    public void setLength(int len) {
        this.length = len;
    }

    /**
     * Gets the number of player data contained in this leaderboard.
     *
     * @return The number of elements.
     */
    public int size() {
        return getTopPlayers().length;
    }

    /**
     * Updates the rankings.
     */
    public void update() {
        topPlayers = null;
    }

    @Override
    public Iterator<Database.PlayerData> iterator() {
        return new Iterator<Database.PlayerData>() {
            // Snapshot taken when the iterator is created, so an update() during iteration does
            // not change what is returned.
            final Database.PlayerData [] topPlayers = getTopPlayers();
            int cursor;

            @Override
            public boolean hasNext() {
                return cursor < topPlayers.length;
            }

            @Override
            public Database.PlayerData next() {
                return topPlayers[cursor++];
            }

        };
    }

    public Stream<Database.PlayerData> stream() {
        return Arrays.stream(getTopPlayers());
    }

}
