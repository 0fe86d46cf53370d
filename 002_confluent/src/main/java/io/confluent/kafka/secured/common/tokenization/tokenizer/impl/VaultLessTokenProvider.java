package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A vault-less implementation of a {@link TokenProvider}.
 * Splits in groups the value to tokenize and generates different tokens (of the same length)
 * for each of those groups.
 * 1. Values to be tokenized are expected to contain groups of only letters or numbers (not mixed).
 * 2. Grouping is done ignoring any non-alphanumeric chars.
 * 3. Non-alphanumeric chars are reinserted in the proper positions when returning the corresponding
 *    tokens or values.
 *
 * To consider:
 * - Unique values are going to be replicated in the vault repository.
 *   In some cases this is convenient, in others less.
 *   Assume only a reduced set of values is used for tokenization.
 *
 */
public class VaultLessTokenProvider extends AbstractTokenProvider {

  /**
   * Underscore is added because \W treats it as a word character; "4111-2222" loses the "-" and
   * groups the digits.
   */
  private final static String NONE_ALPHA_PATTERN = "([\\W]|_)+";  //non letters or digits.
  private final static Pattern PATTERN = Pattern.compile(NONE_ALPHA_PATTERN);  //non letters or digits.

  private enum CharType {IS_NUMERIC, IS_ALPHA, IS_BOTH};

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Local caches in both directions over the repository; tokens maps token to value, values maps
   * value to token.
   */
  private final Map<String, String> tokens = new HashMap<>();
  private final Map<String, String> values = new HashMap<>();

  private int groupLength;

  public int getGroupLength() {
    return groupLength;
  }

  public VaultLessTokenProvider(String name, TokenRepository repository, int groupLength) {
    super(name, repository);
    this.groupLength = groupLength;
  }

  @Override
  public String getToken(String stringToTokenize) {

    // Each group is tokenized on its own, so a repeated group gets the same token wherever it
    // appears.
    List<String> values = split(stringToTokenize);
    List<String> allTokens = new ArrayList<>();
    values.forEach(
            v -> allTokens.add(generateToken(v))
    );

    return reformat(allTokens, stringToTokenize);
  }

  @Override
  public String getToken(String stringToTokenize, String format) {
    return getToken(stringToTokenize);
  }

  @Override
  public String getValue(String token) {
    List<String> allTokens = split(token);
    List<String> allValues = retrieveValues(allTokens);
    if (allValues.contains(null)) {
      return null;
    }

    return reformat(allValues, token);
  }

  private List<String> retrieveValues(List<String> allTokens) {
    List<String> allValues = new ArrayList<>();
    allTokens.forEach(
            t -> allValues.add(getValueFromToken(t))
    );
    return allValues;
  }
  /**
   * Separators are reinserted at their original offsets. Tokens keep group lengths, so offsets
   * line up: "12-34" with length 2 gives groups "12","34", then "-" at index 2.
   */
  private String reformat(List<String> allValues, String formattedValue) {
    StringBuilder result = new StringBuilder(String.join("", allValues));
    Matcher matcher = PATTERN.matcher(formattedValue);
    boolean found = matcher.find();
    while (found) {
      String group = matcher.group();
      result.insert(matcher.start(), group);
      found = matcher.find();
    }

    return result.toString();
  }

  /**
   * Creates groups of 'groupLength' chars each.
   * @param valueToSplit value to split
   * @return all groups
   */
  private List<String> split(String valueToSplit) {

    List<String> values = new ArrayList<>();
    // Only letters and digits are grouped; separators never reach the repository.
    String alpha = valueToSplit.replaceAll(NONE_ALPHA_PATTERN, "");
    int textLength = alpha.length();

    // The last group may be shorter, e.g. 7 chars with length 3 gives 3, 3, 1. A groupLength of
    // zero or less makes this loop never end or go backwards.
    for (int start = 0; start < textLength; start += groupLength) {
      values.add(alpha.substring(start, Math.min(textLength, start + groupLength)));
    }
    return values;
  }

  private String getValueFromToken(String token) {

    String value = tokens.get(token);
    // A lookup miss in the repository is returned as null and is not cached.
    if (StringUtils.isEmpty(value)) {
      value = getTokenRepository().getValueForToken(token);
      if (value == null) {
        return null;
      }
      tokens.put(token, value);
      values.put(value, token);
    }
    return value;
  }

  private String generateToken(String value) {

    CharType charType = getCharType(value);

    String token = values.get(value);
    // Order is local cache, then repository, then a new random token, so a value keeps its token
    // across restarts via the repository.
    if (StringUtils.isEmpty(token)) {
      token = getTokenRepository().getTokenForValue(value);
      if (StringUtils.isEmpty(token)) {
        // The token has the same length and character class as the group, keeping the format.
        token = generateRandomString(value.length(), charType);
        getTokenRepository().putTokenValuePair(token, value);
      }
      tokens.put(token, value);
      values.put(value, token);
    }

    return token;
  }

  private String generateRandomString(int length, CharType charType) {

    String token;
    String stored;
    do {
      switch (charType) {
        case IS_NUMERIC:
          token = RandomStringUtils.random(length, 0, 0, false, true, null, RANDOM);
          break;
        case IS_ALPHA:
          token = RandomStringUtils.random(length, 0, 0, true, false, null, RANDOM);
          break;
        default:
          token = RandomStringUtils.random(length, 0, 0, true, true, null, RANDOM);
          break;
      }
      // A repository that answers a token with the token itself (NoopRepository) holds no pair for it.
      stored = getTokenRepository().getValueForToken(token);
    } while (tokens.containsKey(token) || (stored != null && !stored.equals(token)));

    return token;
  }

  /**
   * Needs a non-empty group; split never yields an empty one. Non-digits count as alpha.
   */
  private CharType getCharType(String value) {

    int character = value.charAt(0);
    CharType charType = Character.isDigit(character) ? CharType.IS_NUMERIC : CharType.IS_ALPHA;

    for (int idx = 1; idx < value.length(); idx++) {
      character = value.charAt(idx);
      if (Character.isDigit(character)) {
        if (charType != CharType.IS_NUMERIC) {
          return CharType.IS_BOTH;
        }
      } else {
        if (charType != CharType.IS_ALPHA) {
          return CharType.IS_BOTH;
        }
      }
    }

    return charType;
  }
}
