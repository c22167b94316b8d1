// Stand-in for the object-action library: a menu option sent to a player, naming its target.
package com.simsilica.action;

public class Option<T> {

    public String name;
    public T target;

    public Option() {
    }

    public Option( String name, T target ) {
        this.name = name;
        this.target = target;
    }
}
