/*
 * Request scopes, each paired with its wire text; for PMD and EMD that text differs from the
 * constant name.
 */
package com.rentazo.fa.data.identity.provider;

public enum Scope {
    OPENID("openid"),
    TPP("tpp"),
    READ("read"),
    WRITE("write"),
    EDIT("edit"),
    ROUTER("router"),
    PMD("PMS"),
    EMD("ems");

    private final String scopeString;
    Scope(String scopeString){
        this.scopeString = scopeString;
    }
    public String getScopeString(){
        return scopeString;
    }
}
