// Stand-in for the sign-in service: a signed-in user's account and its properties.
package com.simsilica.account;

public interface Account {

    public String getUserId();

    public Object getProperty( String name );

    public void setProperty( String name, Object value );
}
