// Stand-in for MSAL IAccount: a signed-in account, known by its username.
package com.microsoft.identity.client;

public interface IAccount {
    String getUsername();
}
