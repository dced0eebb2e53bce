package me.renlario.killranks.util;

import java.util.Map;
import java.util.PrimitiveIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import me.clip.placeholderapi.PlaceholderAPI;
import me.renlario.killranks.KillRanks;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Methods to help manipulate a String.
 */
public class StringUtil {

  /**
   * Legacy codes match only lowercase letters, so "&A" stays as written; hex digits match either
   * case.
   */
  private static final Pattern COLOR_PATTERN =
      Pattern.compile("&([0-9a-frk-o])|(&|§)#([0-9a-fA-F]{6})");

  public static String translateAlternateColorCodes(Object object) {
    return object == null ? null : translateAlternateColorCodes(object.toString());
  }

  /**
   * Translate {@code &} color codes and {@code &#RRGGBB} / {@code §#RRGGBB} hex colors into
   * section sign color codes.
   * 
   * @param text to translate
   * @return the translated text
   */
  public static String translateAlternateColorCodes(String text) {
    if (text == null) return text;
    Matcher matcher = COLOR_PATTERN.matcher(text);
    if (!matcher.find()) return text;

    StringBuilder sb = new StringBuilder();
    int pos = 0;
    do {
      int start = matcher.start();
      int end = matcher.end();
      sb.append(text, pos, start);
      // A legacy code like "&a" always matches exactly two characters and a hex match always
      // eight, so length alone tells them apart.
      if (end - start != 2) {
        // Hex color: §x followed by each hex digit prefixed with §
        sb.append('§').append('x');
        // Skips the "&#" or "§#" prefix, so "&#12abEF" becomes "§x§1§2§a§b§E§F".
        for (int i = start + 2; i < end; i++) sb.append('§').append(text.charAt(i));
      } else sb.append('§').append(text.charAt(start + 1));
      pos = end;
    } while (matcher.find());
    return sb.append(text, pos, text.length()).toString();
  }

  /**
   * Replace all the placeholders in the message if PlaceholderAPI is enabled in the configuration.
   * 
   * @param text to replace placeholders
   * @param player the player the placeholders are resolved for
   * @return the message with placeholders replaced
   */
  public static String setPlaceholders(String text, Player player) {
    return KillRanks.getPlugin().getConfiguration().allowsPlaceholderAPI() ? PlaceholderAPI
        .setPlaceholders(player, text) : text;
  }

  /**
   * Replace all the placeholders in the message if PlaceholderAPI is enabled in the configuration.
   * 
   * @param text to replace placeholders
   * @param sender the sender the placeholders are resolved for, if it is a player
   * @return the message with placeholders replaced
   */
  public static String setPlaceholders(String text, CommandSender sender) {
    return KillRanks.getPlugin().getConfiguration().allowsPlaceholderAPI() ? PlaceholderAPI
        .setPlaceholders(sender instanceof Player ? (Player) sender : null, text) : text;
  }
  
  /**
   * Do a single pass over the String to replace each {@code {key}} by its value in
   * {@code replacements}.
   * 
   * @param string to validate and replace.
   * @param replacements the keys to replace, mapped to their values.
   * @return the String with all the replacements.
   */
  public static String replaceAll(final String string, final Map<String, String> replacements) {
    final StringBuilder sb = new StringBuilder();
    final int len = string.length();
    int prev = 0, pos = 0, i, j, k;
    while ((i = string.indexOf('{', pos)) != -1
        && ((k = string.indexOf('}', (j = i + 1) + 1)) != -1)) {
      pos = k + 1;
      String c = replacements.get(string.substring(j, k));
      // Unknown keys are skipped but their text stays in place, because prev only advances after a
      // replacement.
      if (c != null) {
        sb.append(string, prev, i).append(c);
        if (pos == len) return sb.toString();
        prev = pos;
      }
    }
    // prev stays 0 only when nothing was replaced, so the original String is returned unchanged.
    return prev == 0 ? string : sb.append(string, prev, len).toString();
  }

  /**
   * Check if a word starts with a specific word prefix. The letters have to be on the same order.
   * The test is not case-sensitive.
   * 
   * @param prefix to check
   * @param string to check
   * @return true if {@code prefix} matches {@code string}
   */
  public static boolean startsWith(String prefix, String string) {
    PrimitiveIterator.OfInt prefixIterator = getLowerCaseLettersStream(prefix).iterator();
    PrimitiveIterator.OfInt stringIterator = getLowerCaseLettersStream(string).iterator();
    // Only letters are compared, so "a-b" is a prefix of "AB12", and a prefix without letters
    // matches every string.
    while (prefixIterator.hasNext())
      if (!stringIterator.hasNext() || prefixIterator.nextInt() != stringIterator.nextInt())
        return false;
    return true;
  }

  /**
   * Get the {@link IntStream} of lowercase letters.
   * 
   * @param string to get the lower case letters {@link IntStream}
   * @return the adequate {@link IntStream}
   */
  public static IntStream getLowerCaseLettersStream(String string) {
    return string.chars().filter(Character::isLetter).map(Character::toLowerCase);
  }

  /**
   * Parse the digits of a String as an integer, ignoring every other character.
   * 
   * @param string to get the number from
   * @return the parsed integer, or 0 if there are no digits
   */
  public static int parseInt(String string) {
    StringBuilder sb = new StringBuilder();
    int len = string.length();
    for (int i = 0; i < len; i++) {
      char c = string.charAt(i);
      if (Character.isDigit(c)) sb.append(c);
    }
    // Digits are joined across gaps, so "a1b2" gives 12; more digits than an int can hold make
    // Integer.parseInt throw NumberFormatException.
    return sb.length() == 0 ? 0 : Integer.parseInt(sb.toString());
  }

}
