/*
 * Static helpers for an authorization-code login. They generate a random verifier string and its
 * SHA-256 challenge, build callback and identity-provider URLs from a RestServiceUrlGenerator, and
 * read claims out of a JWT access token held in a CryptStore. Every claim getter goes through
 * decodeAccessToken, which decodes the token's middle segment as JSON and returns one field as
 * text, or null when the token, the claim name or the field is absent. The contains and isValid
 * checks are built on those getters, so a user counts as valid only when every claim they test is
 * non-empty.
 */
package com.rentazo.fa.data.identity.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.service.RestServiceUrlGenerator;
import com.rentazo.util.StringOut;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class IdentityProviderUtil {

    /**
     * Throws so that even reflective construction fails; the class has only static members.
     */
    private IdentityProviderUtil() {
        throw new AssertionError();
    }

    /**
     * Picks a length from 43 to 128 inclusive: nextInt(86) yields 0..85, so 0 gives 43 and 85
     * gives 128.
     */
    private static int getCodeVerifierLength(SecureRandom random) {
        final int min = 43;
        final int max = 128;
        return random.nextInt(max-min+1)+min;
    }

    /**
     * Picks its own SecureRandom and delegates to the overload below.
     */
    public static String createStringVerifierStateId(){
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("NativePRNGNonBlocking");
        }catch (NoSuchAlgorithmException e) {
            // The non-blocking NativePRNGNonBlocking algorithm is preferred; fall back to the default generator
            random = new SecureRandom();
        }
        return createStringVerifierStateId(random);
    }

    public static String createStringVerifierStateId(SecureRandom secureRandom){
        // The count is a number of characters in the result, from 43 to 128.
        int numberRandomBytes = getCodeVerifierLength(secureRandom);
        // 66 characters: digits, both letter cases and the four symbols - . _ ~, none of which
        // need escaping in a URL.
        String characterSet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-._~";

        // Draws one uniform index per character into the set and appends the chosen character, so
        // each position is independent of the others.
        StringBuilder idCodeVerifier = secureRandom
                .ints(numberRandomBytes, 0, characterSet.length())
                .mapToObj(index -> characterSet.charAt(index))
                .collect(StringBuilder::new, StringBuilder::append, StringBuilder::append);
        return idCodeVerifier.toString();
    }

    /**
     * Create the code challenger string from the verifier string.
     * @param verifier
     * @return Base64 Url encoded (without padding) SHA-256 digest of the verifier string.
     * @throws NoSuchAlgorithmException
     */
    public static String createStringChallenger(String verifier) throws NoSuchAlgorithmException {
        // A verifier built above is pure ASCII, so each character becomes exactly one byte.
        byte[] bytes = verifier.getBytes(StandardCharsets.US_ASCII);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(bytes, 0, bytes.length);
        byte[] digest = md.digest();

        // SHA-256 gives 32 bytes, and unpadded Base64url turns 32 bytes into 43 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    /**
     * Returns null when the generator has no data center mapping or no app host for the given
     * backup number; otherwise builds the callback URL on that host.
     */
    public static String getRedirectURL(RestServiceUrlGenerator redirectURLGenerator, int backupNum) {
        if (redirectURLGenerator.getDataCenterMapping() == null) {
            return null;
        }
        String appHost = redirectURLGenerator.getAppHost(backupNum);
        return appHost == null ? null : redirectURLGenerator.getURLString("callback", "callback",
                appHost);
    }

    /**
     * Uses the same null rule for a missing data center mapping; otherwise the generator picks the
     * identity-provider URL for the backup number.
     */
    public static String getIdpUrl(RestServiceUrlGenerator redirectURLGenerator, int backupNum) {
        if (redirectURLGenerator.getDataCenterMapping() == null) {
            return null;
        }
        return redirectURLGenerator.getIdpUrl(backupNum);
    }

    /**
     * Reads the mdUserName claim when isMDUser is true and the oeUserName claim otherwise; returns
     * null when that claim is missing or empty.
     */
    public static CryptStore getUserNameFromToken(CryptStore token, boolean isMDUser) {
        return isMDUser ? getMDUserName(token) : getOEUserName(token);
    }

    public static boolean containsMDUserName(CryptStore token) {
        CryptStore value = getMDUserName(token);
        return (value != null && !value.isNullOrEmpty());
    }

    public static boolean containsOEUserName(CryptStore token) {
        CryptStore value = getOEUserName(token);
        return (value != null && !value.isNullOrEmpty());
    }

    /**
     * True only when both the mdUserName and the oeUserName claims are present and non-empty.
     */
    public static boolean isValidEmsUser(CryptStore token) {
        return containsMDUserName(token) && containsOEUserName(token);
    }

    public static CryptStore getMDUserName(CryptStore token) {
        String value = decodeAccessToken(token, "mdUserName");
        // An empty claim is reported as null, the same as a missing one.
        return (!Strings.isNullOrEmpty(value)) ? new CryptStore(value) : null;
    }

    public static CryptStore getOEUserName(CryptStore token) {
        String value = decodeAccessToken(token, "oeUserName");
        return (!Strings.isNullOrEmpty(value)) ? new CryptStore(value) : null;
    }

    public static String getOEUserId(CryptStore token) {
        String value = decodeAccessToken(token, "oeUserId");
        return (!Strings.isNullOrEmpty(value)) ? value : null;
    }

    public static CryptStore getPreferedUserName(CryptStore token) {
        String value = decodeAccessToken(token, "preferred_username");
        // Unlike the MD and OE getters, an empty preferred_username still yields a CryptStore;
        // only a missing claim gives null.
        return value != null ? new CryptStore(value) : null;
    }

    public static String getDomain(CryptStore token) {
        return decodeAccessToken(token, "domain");
    }

    public static String getMdDomain(CryptStore token) {
        return decodeAccessToken(token, "mdDomain");
    }

    public static String getExpFromClaim(CryptStore token) {
        // A numeric exp such as 1000 in the payload comes back as the text "1000" through asText.
        return decodeAccessToken(token, "exp");
    }

    public static String getJtiValue(CryptStore token) {
        String value = decodeAccessToken(token, "jti");
        // A missing jti gives this fixed text instead of null, so the result never needs a null
        // check.
        return value != null ? value : "jti Value Not Found.";
    }

    public static String getAudValue(CryptStore token) {
        String value = decodeAccessToken(token, "aud");
        return value != null ? value : "aud Value Not Found.";
    }

    public static String getEmail(CryptStore token) {
        return decodeAccessToken(token, "email");
    }

    public static String getLinkUserName(CryptStore token) {
        return decodeAccessToken(token, "userName");
    }

    public static String getPmsUserName(CryptStore token) {
        return decodeAccessToken(token, "pmsUserName");
    }

    public static boolean containsPmsUserName(CryptStore token) {
        String value = getPmsUserName(token);
        // An empty pmsUserName counts as absent.
        return (value != null && !value.isEmpty());
    }

    public static String getPmsDomain(CryptStore token) {
        return decodeAccessToken(token, "pmsDomain");
    }

    public static boolean containsPmsDomain(CryptStore token) {
        String value = getPmsDomain(token);
        return (value != null && !value.isEmpty());
    }

    public static boolean isValidPmsUser(CryptStore token) {
        // Needs both pmsUserName and pmsDomain to be non-empty.
        return containsPmsUserName(token) && containsPmsDomain(token);
    }

    public static boolean isTokenExpired(CryptStore token) {
        try {
            String expString = getExpFromClaim(token);
            // A missing exp claim makes expString null, and Long.parseLong(null) throws
            // NumberFormatException, so a token without exp is treated as expired below.
            Long exp = Long.parseLong(expString);
            // The exp claim is in epoch seconds, so compare against the current time in seconds
            Long currentTimeSeconds = System.currentTimeMillis() / 1000;
            StringOut.println("IdentityProviderController Util.isTokenExpired - exp=" + exp + "; currentTimeMillis=" + currentTimeSeconds);
            // Strictly less than: with exp 1000, a current time of 1000 seconds is not expired and
            // 1001 is.
            return exp < currentTimeSeconds;
        }catch (NumberFormatException e) {
            StringOut.printException("IdentityProviderController Util - failed isTokenExpired", e);
            // A missing or unparsable exp counts as expired.
            return true;
        }
    }

    /**
     * The value parameter is the claim name to look up. Returns null for a null or empty token or
     * claim name.
     */
    public static String decodeAccessToken(CryptStore token, String value) {
        if(token != null && !token.isNullOrEmpty() && !Strings.isNullOrEmpty(value)) {
            String[] chunks = null;
            // The Code to return the access token value associated with the key passed.
            try {
                // A JWT has the form header.payload.signature, so index 1 is the payload. A token
                // with no dot throws ArrayIndexOutOfBoundsException, which is logged and gives
                // null.
                chunks = token.getString().split("\\.");
                Base64.Decoder decoder = Base64.getUrlDecoder();
                String payload = new String(decoder.decode(chunks[1]));
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root = mapper.readTree(payload);
                // root.get returns null for an absent claim, so the next line throws
                // NullPointerException, which the catch turns into null without logging.
                JsonNode node = root.get(value);
                // An array claim comes back as JSON text, such as ["a","b"]; a scalar claim comes
                // back as plain text.
                return node.isArray() ? node.toString() : node.asText();
            } catch(Exception e) {
                // Missing claims are a normal case and are not logged; other failures, such as bad
                // Base64 or bad JSON, are.
                if(!(e instanceof NullPointerException)) {
                    StringOut.printException(e);
                }
                return null;
            }
        }
        return null;
    }
}
