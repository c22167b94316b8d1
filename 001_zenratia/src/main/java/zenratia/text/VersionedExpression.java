/*
 * Splits a template string into literal and variable parts, fills the variable parts from a map of
 * suppliers on each update, and joins them into one cached string. A change to the template or to
 * any variable value bumps the version and drops the cached string, so getObject rebuilds it on
 * its next call and version-tracking readers, such as the reference from createReference, can see
 * that something changed. Variable parts hold no value until the first update, so call update
 * after construction and after setExpression.
 */
package zenratia.text;

import com.google.common.base.MoreObjects;
import com.simsilica.lemur.core.VersionedObject;
import com.simsilica.lemur.core.VersionedReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A text expression with $name or ${name} parameters whose joined
 *  value is versioned and recomputed when parameter values change.
 */  
public class VersionedExpression implements VersionedObject<String> {

    static Logger log = LoggerFactory.getLogger(VersionedExpression.class);
 
    // Have to exclued escaped parameters
    private static final Pattern PARAMETERS = Pattern.compile("(?<!\\\\)\\$(\\w+)|(?<!\\\\)\\$\\{(.*?)\\}");
    
    private String text;
    /**
     * Literal and variable parts in template order; parse rebuilds this list, so any values
     * fetched by an earlier update are lost.
     */
    private List<Part> parts = new ArrayList<Part>();
    private long version;
    /**
     * Cached join of all parts; null means getObject must rebuild it.
     */
    private String joined;
 
    /**
     * Parsing here leaves the version at 0, because invalidate is not called.
     */
    public VersionedExpression( String text ) {
        this.text = text;
        parse(text);
    }
 
    protected void invalidate() {
        version++;
        this.joined = null;
    }
 
    public void setExpression( String text ) {
        if( Objects.equals(this.text, text) ) { 
            return;
        }
        this.text = text;
        // Reparsing creates fresh variable parts with no values, so the joined string shows the
        // text null for each variable until the next update.
        parse(text);
        invalidate();
    }

    public String getExpression() {
        return text;
    }
 
    /**
     * Every part is asked to refresh, without stopping at the first change, so all variables end
     * up current; if any changed it invalidates once and returns true.
     */
    public boolean update( Map<String,Supplier<Object>> values ) {
        boolean changed = false;
        for( Part p : parts ) {
            if( p.update(values) ) {
                changed = true;
            }
        }
        if( changed ) {
            invalidate();
        }
        return changed;
    }
 
    @Override
    public long getVersion() {
        return version;
    }
 
    @Override
    public String getObject() {
        if( joined == null ) {
            StringBuilder sb = new StringBuilder();
            for( Part p : parts ) {
                sb.append(p.getValue());
            }
            joined = sb.toString();
        }
        return joined;
    }
 
    public VersionedReference<String> createReference() {
        return new VersionedReference<String>(this);
    }
 
    protected void parse( String text ) {
        parts.clear();
        if( text == null ) {
            return;        
        }
        Matcher m = PARAMETERS.matcher(text);
        int start = 0;
        // Example: for Hello $who, see ${a b}! the loop adds the literal Hello , the variable who,
        // the literal , see , and the variable a b, and the trailing ! is added after the loop.
        while( m.find() ) {
            if( m.start() > start ) {
                // Part before the parameter
                parts.add(new IdentityPart(text.substring(start, m.start())));
            }
            // Group 1 is set for the bare $name form and group 2 for the braced form, which takes
            // everything up to the first closing brace.
            String key = m.group(1);
            if( key == null ) {
                key = m.group(2);
            }
            parts.add(new VariablePart(key));
            start = m.end();
        }
        if( start < text.length() ) {
            // Add the rest as an identify section
            parts.add(new IdentityPart(text.substring(start))); 
        }
    }
 
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("parts", parts)
                .add("version", version)
                .toString();
    }
 
    private interface Part {
        default boolean update( Map<String,Supplier<Object>> values ) { return false; }
        public String getValue();
    }
 
    private class IdentityPart implements Part {
        private String value;
 
        public IdentityPart( String value ) {
            this.value = value;        
        }
 
        @Override
        public String getValue() {
            return value;
        }
 
        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + value + "]";
        }
    }
 
    private class VariablePart implements Part {
        private String key;
        private Object value;
 
        public VariablePart( String key ) {
            this.key = key;
        }
 
        @Override
        public boolean update( Map<String,Supplier<Object>> values ) {
            Supplier<Object> supplier = values.get(key);
            // A missing key gives null, while a supplier that returns null gives the string null,
            // so the two count as different values.
            String newValue = supplier == null ? null : String.valueOf(supplier.get());
            if( !Objects.equals(value, newValue) ) {
                value = newValue;
                return true;
            }
            return false;
        }
 
        @Override
        public String getValue() {
            return String.valueOf(value);
        }
 
        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + key + "]";
        }
    }
}
