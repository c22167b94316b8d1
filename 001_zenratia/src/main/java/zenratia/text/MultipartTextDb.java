package zenratia.text;

/**
 * Lets a text be stored in numbered parts: when the delegate has no text for a key, the texts of
 * key.1, key.2, ... up to the first missing part are joined in order.
 */
public class MultipartTextDb implements TextDb {

    private final TextDb delegate;

    public MultipartTextDb( TextDb delegate ) {
        this.delegate = delegate;
    }

    @Override
    public String getText( String key ) {
        String text = delegate.getText(key);
        if( text != null ) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int part = 1;
        for( ; (text = delegate.getText(key + "." + part)) != null; part++ ) {
            sb.append(text);
        }
        return part == 1 ? null : sb.toString();
    }

    @Override
    public String toString() {
        return "MultipartTextDb[" + delegate + "]";
    }
}
