// Stand-in for the sign-in service: an account whose properties are kept in a map.
package com.simsilica.account.base;

import com.simsilica.account.Account;

import java.util.Map;

public class DefaultAccount implements Account {

    private final String id;
    private final String userId;
    private final Map<String, Object> properties;

    public DefaultAccount( String id, String userId, Map<String, Object> properties ) {
        this.id = id;
        this.userId = userId;
        this.properties = properties;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public Object getProperty( String name ) {
        return properties.get(name);
    }

    @Override
    public void setProperty( String name, Object value ) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return "DefaultAccount[" + id + ", " + userId + "]";
    }
}
