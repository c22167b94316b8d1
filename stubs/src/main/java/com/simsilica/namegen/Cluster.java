// Stand-in for the name-generator library: one syllable cluster of a generated word.
package com.simsilica.namegen;

import java.util.List;

public class Cluster {

    private final String text;

    Cluster( String text ) {
        this.text = text;
    }

    /**
     * Joins the clusters and capitalises the first letter.
     */
    public static String toWords( List<Cluster> clusters ) {
        StringBuilder sb = new StringBuilder();
        for( Cluster c : clusters ) {
            sb.append(c.text);
        }
        if( sb.length() > 0 ) {
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
