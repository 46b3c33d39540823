/*
 * Builds the login settings for an OE server, either through a fluent builder or by parsing
 * "key=value" command-line arguments, and starts a connection with them. `from` turns each
 * argument into a LoginKey and a value on a fresh builder. `loginOrElse` then fills any gaps from
 * a default login through `orDefaultTo` before handing the result to the authentication provider's
 * `startConnection`. The static builders and logins preset addresses and usernames for common
 * targets.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.Splitter;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.tm.account.AuthenticationServiceProvider;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class OELogin extends Login {

    public OELogin(OELoginBuilder builder)
    {
        super(builder);
    }

    @Override
    public void login() {
        login(this);
    }

    @Override
    public OELogin orDefaultTo(Login defaultLogin) {
        // The cast holds only if the inherited method returns this object or another OELogin;
        // anything else throws ClassCastException here.
        return (OELogin) super.orDefaultTo(defaultLogin);
    }

    @SuppressWarnings("unchecked")
    public static class OELoginBuilder extends LoginBuilder<OELoginBuilder>
    {
        public OELoginBuilder() {
            // Each builder starts on the OE default port, and the setters or `from` can override
            // it afterwards.
            port = DEFAULT_OE_PORT;
        }

        @Override
        OELoginBuilder self()
        {
            return this;
        }

        /**
         * Immediately login to the specified OE server.
         */
        public void login()
        {
            OELogin login = build();
            login.login();
        }

        public OELogin build() {
            return new OELogin(this);
        }
    }

    public static OELoginBuilder builder()
    {
        return new OELoginBuilder();
    }

    /**
     * Arguments without exactly one '=' are ignored, and so are keys that `getLoginKey` does not
     * map to a LoginKey. For example, "oe.port=9000" sets PORT to "9000", "market.port=9000" is
     * skipped because its prefix is not "oe", and "a=b=c" splits into three tokens and is dropped.
     * With a prefixed key only the second dot segment is used, so "oe.x.y" reads as "x". Key names
     * are upper-cased before lookup, but values are passed through unchanged.
     */
    public static OELogin from(String... args)
    {
        Splitter splitter = Splitter.on('=');
        Splitter dotSplitter = Splitter.on('.');

        OELoginBuilder builder = new OELoginBuilder();
        for (String arg : args) {

            List<String> tokens = splitter.splitToList(arg);

            if (tokens.size() == 2) {

                String left = tokens.get(0);
                List<String> subTokens = dotSplitter.splitToList(left);

                // Prefixed keys only apply when the prefix is "oe"
                if (subTokens.size() > 1) {
                    if (!subTokens.get(0).equalsIgnoreCase("oe")) {
                        continue;
                    }
                    left = subTokens.get(1);
                }

                String right = tokens.get(1);

                LoginKey loginKey = LoginKey.getLoginKey(left.toUpperCase());
                if (loginKey != null) {
                    builder.set(loginKey, right);
                }
            }
        }
        return builder.build();
    }

    public static void login(OELogin oeLogin)
    {
        AuthenticationServiceProvider.authenticationProvider().startConnection(oeLogin);
    }

    public static void loginOrElse(String[] args, OELoginBuilder defaultLoginBuilder)
    {
        loginOrElse(args, defaultLoginBuilder.build());
    }

    public static void loginOrElse(String[] args, OELogin defaultLogin)
    {
        // Parsed arguments are merged with the default through `orDefaultTo` before the connection
        // starts.
        OELogin oeLogin = from(args).orDefaultTo(defaultLogin);
        login(oeLogin);
    }

    public static final OELoginBuilder SAVOEDEV
            = builder().address("oe-dev.example");
    public static final OELoginBuilder QA_BLADE7
            = builder().address("qa-host.example");
    public static final OELogin MOCK_LOGIN
            = builder().username(new CryptStore("nobody")).address("127.0.0.1").build();
    public static final OELogin CLIENT_JUNIT_01_OE_LOGIN
            = OELogin.SAVOEDEV.username(new CryptStore("sampleuser01")).build();
}
