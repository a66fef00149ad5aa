/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineAuthenticationParams (the LINE SDK cannot be had here).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {

    /**
     * Unlike the LINE SDK, which exposes scopes through getScopes(), this stub has no getter, so
     * LineLoginApi reads the field directly.
     */
    final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<Scope>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
