// Stand-in for the sign-in service: accounts kept in memory, signed in with a password.
package com.simsilica.account;

import com.simsilica.account.base.DefaultAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only a SHA-256 hash of each password is kept. The salt that login takes is not used: the
 * client sends the password itself as the "password" credential.
 */
public class AccountManager {

    private static final String PASSWORD = "password";

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> passwordHashes = new ConcurrentHashMap<>();

    public AccountManager() {
    }

    /**
     * An ArrayList: the list is sent to clients and jME's serializer only takes registered classes.
     */
    public List<String> getCredentialTypes() {
        return new ArrayList<>(List.of(PASSWORD));
    }

    /**
     * info must hold the "password"; its other entries become the account's properties.
     */
    public Account createAccount( String userId, Map<String, Object> info ) {
        byte[] hash = hash(info.get(PASSWORD));
        Map<String, Object> properties = new HashMap<>(info);
        properties.remove(PASSWORD);
        Account account = new DefaultAccount(userId, userId, properties);
        synchronized( this ) {
            if( accounts.containsKey(userId) ) {
                throw new IllegalArgumentException("Account already exists:" + userId);
            }
            passwordHashes.put(userId, hash);
            accounts.put(userId, account);
        }
        return account;
    }

    public Account login( String userId, String salt, Map<String, Object> credentials ) {
        Account account = accounts.get(userId);
        if( account == null || !MessageDigest.isEqual(passwordHashes.get(userId), hash(credentials.get(PASSWORD))) ) {
            throw new IllegalArgumentException("Invalid user or password for:" + userId);
        }
        return account;
    }

    private static byte[] hash( Object password ) {
        if( !(password instanceof String) ) {
            throw new IllegalArgumentException("No password given");
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(((String)password).getBytes(StandardCharsets.UTF_8));
        } catch( NoSuchAlgorithmException e ) {
            throw new IllegalStateException("SHA-256 missing", e);
        }
    }
}
