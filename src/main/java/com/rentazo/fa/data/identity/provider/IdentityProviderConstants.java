package com.rentazo.fa.data.identity.provider;

public class IdentityProviderConstants {
    public static final String IDP_ACCESS_DEBUG = "idpAccessDebug";

    protected IdentityProviderConstants() {
        // Prevents instantiation, also from subclasses.
        throw new AssertionError();
    }

    /**
     * Read once, when the class loads, from the system property idpAccessDebug. A missing or
     * non-integer value gives 0.
     */
    public static final int IDP_DEBUG_LEVEL = Integer.getInteger(IDP_ACCESS_DEBUG, 0);
    /**
     * Running with -DidpAccessDebug=2 makes IDP_DEBUG_LEVEL equal to this value.
     */
    public static final int IDP_PRINT_DEBUG_LEVEL = 2;
    /**
     * Each type carries an explicit number. getTokenType returns that number, not ordinal(), so
     * reordering the constants does not change it.
     */
    public enum TokenType {
        JWT_AUTH(0),
        UNIVERSAL_JWT(1),
        TPP_OAUTH(2);

        private final int type;

        TokenType(final int tokenType) {
            this.type = tokenType;
        }

        public int getTokenType() {
            return this.type;
        }
    }

    /**
     * The first period of time in ms to wait before retrying after an exception when getting the identity
     * provider (IdP) oauth token.
     */
    public static final int INITIAL_DELAY_MS = 180000;
    /**
     * The max amount of time in ms to wait before retrying after an exception when getting the identity
     * provider (IdP) oauth token.
     */
    public static final int MAX_DELAY_MS = 1800000;
    /**
     * The connection timeout in ms when getting the identity provider (IdP) oauth token.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    /**
     * UTF8 encode string.
     */
    public static final String UTF_8 = "UTF-8";
    /**
     * The refresh token key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String REFRESH_TOKEN_KEY = "refresh_token";
    /**
     * The client id key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String CLIENT_ID_KEY = "client_id";
    /**
     * The client secret key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String CLIENT_SECRET_KEY = "client_secret";
    /**
     * The grant type key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String GRANT_TYPE_KEY = "grant_type";
    /**
     * The username key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String USER_NAME = "username";
    /**
     * The password key in the data sent to the identity provider (IdP) via URL for an oauth request.
     */
    public static final String PW_VALUE = "password";

    /**
     * Key for the access token manager id in a request to the identity provider.
     */
    public static final String ACCESS_TOKEN_MANAGER_KEY = "access_token_manager_id";

    /**
     * Key for the validator id in a request to the identity provider.
     */
    public static final String VALIDATOR_KEY = "validator_id";

    /**
     * The code verifier key in the data sent to the identity provider (IdP) via URL for a auth_code request.
     */
    public static final String CODE_VERIFIER = "code_verifier";
    /**
     * The redirect_uri key in the data sent to the identity provider (IdP) via URL for a auth_code request.
     */
    public static final String REDIRECT_URI = "redirect_uri";
    /**
     * The scope key in the data sent to the identity provider (IdP) via URL for a auth_code request.
     */
    public static final String SCOPE = "scope";
    /**
     * The code returned from the identity provider (IdP) via URL for a auth_code request.
     */
    public static final String CODE = "code";
    /**
     * The state returned from the identity provider (IdP) via URL for a auth_code request.
     */
    public static final String STATE = "state";
    /**
     * Message when the token is not granted because the user must change the password.
     */
    public static final String USER_REQUIRED_PWD_CHANGE = "identity provder (IdP) Token not granted as user is being required to change password.";

    /**
     * Start of debug logs.
     */
    public static final String START_GET_TOKEN = "Starting to get the auth token for grant type {0}.";
    /**
     * End of debug logs.
     */
    public static final String COMPLETED_GET_TOKEN = "Completed getting the auth token for grant type {0}.";
    /**
     * Print message when token received.
     */
    public static final String TOKEN_RECEIVED = "identity provider (IdP) User Access Token for {0} Grant type is received.";
    /**
     * Attempting to get the token message.
     */
    public static final String ATTEMPT_GET_TOKEN = "Attempting to getToken for grant type {0}.";
    /**
     * Message if the response.getErrorStream() returns null.
     */
    public static final String CATCH_RESPONSE_NULL = "************** identity provder (IdP) Returned Null ErrorStream during handle{0}Request";
    /**
     * Message if the response.getErrorStream() returns IOException.
     */
    public static final String CATCH_RESPONSE_IO = "************** identity provder (IdP) Returned IOException during handle{0}Request";
    /**
     * Message if the userData returns Null.
     */
    public static final String NO_USER_DATA = "No identity provder (IdP) userData.";
    /**
     * Fixed identifier for the must-change-password case. USER_REQUIRED_PWD_CHANGE holds the
     * message text for the same case.
     */
    public static final String MUST_CHANGE_PASSWORD = "MustChangePassword";
    /**
     * identity provider (IdP) Exception Error
     */
    public static final String INVALID_CLIENT = "Invalid client or client credentials.";
    /**
     * Error text kept verbatim; any change in wording, spacing or case makes it a different
     * string.
     */
    public static final String INVALID_GRANT = "unknown, invalid, or expired refresh token";
    /**
     * Error text kept verbatim; any change in wording, spacing or case makes it a different
     * string.
     */
    public static final String NO_TOKEN_MANAGER = "There are no access token managers available for the selected client and authentication context";
    /**
     * IdentityProviderUserAccessToken uses this as the default for otherError and as the value of
     * an absent refresh or access token.
     */
    public static final String EMPTY_STRING = "";
}
