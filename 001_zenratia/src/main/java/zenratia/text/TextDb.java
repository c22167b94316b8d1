package zenratia.text;

/**
 * A store of texts by key. A key is a relative path with '/' separators, for example
 * "quests/intro.txt".
 */
public interface TextDb {

    /**
     * Returns the text for the key, or null when there is none.
     */
    public String getText( String key );
}
