package zenratia.shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A shape id made of a type and a name plus a list of add-on shapes (colors, effects, clothing)
 * that are applied to it.
 *
 * <p>Text form: {@code type:name}, or just {@code name} when the type is null, followed by
 * {@code +addOn} for each add-on. An add-on that has add-ons of its own is wrapped in parentheses,
 * for example {@code body:male+hc:3366cc+(fab:17+acc:18)}. Types and names must not contain
 * '+', '(' or ')', and types no ':'.</p>
 */
public class ShapeName {

    private final String type;
    private final String name;
    private final List<ShapeName> addOns = new ArrayList<>();

    public ShapeName( String type, String name ) {
        this.type = type;
        this.name = name;
    }

    public static ShapeName parse( String s ) {
        int[] pos = new int[1];
        ShapeName result = parse(s, pos);
        if( pos[0] != s.length() ) {
            throw new IllegalArgumentException("Unexpected '" + s.charAt(pos[0]) + "' at " + pos[0] + " in:" + s);
        }
        return result;
    }

    /**
     * Reads one shape and its add-ons from pos[0], stopping before a ')' or the end.
     */
    private static ShapeName parse( String s, int[] pos ) {
        ShapeName result = parsePart(s, pos);
        while( pos[0] < s.length() && s.charAt(pos[0]) == '+' ) {
            pos[0]++;
            if( pos[0] < s.length() && s.charAt(pos[0]) == '(' ) {
                pos[0]++;
                result.addOns.add(parse(s, pos));
                if( pos[0] >= s.length() || s.charAt(pos[0]) != ')' ) {
                    throw new IllegalArgumentException("Missing ')' at " + pos[0] + " in:" + s);
                }
                pos[0]++;
            } else {
                result.addOns.add(parsePart(s, pos));
            }
        }
        return result;
    }

    /**
     * Reads one type:name (or name) from pos[0] without add-ons.
     */
    private static ShapeName parsePart( String s, int[] pos ) {
        int start = pos[0];
        while( pos[0] < s.length() && "+()".indexOf(s.charAt(pos[0])) < 0 ) {
            pos[0]++;
        }
        String part = s.substring(start, pos[0]);
        int split = part.indexOf(':');
        if( split < 0 ) {
            return new ShapeName(null, part);
        }
        return new ShapeName(part.substring(0, split), part.substring(split + 1));
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list: adding to it adds to this name.
     */
    public List<ShapeName> getAddOns() {
        return addOns;
    }

    /**
     * Returns a new name with this type and name and no add-ons.
     */
    public ShapeName clearAddOns() {
        return new ShapeName(type, name);
    }

    /**
     * Returns the first direct add-on of the type, or null.
     */
    public ShapeName findAddOnType( String type ) {
        for( ShapeName addOn : addOns ) {
            if( Objects.equals(type, addOn.type) ) {
                return addOn;
            }
        }
        return null;
    }

    public String toCompositeString() {
        StringBuilder sb = new StringBuilder();
        if( type != null ) {
            sb.append(type).append(':');
        }
        sb.append(name);
        for( ShapeName addOn : addOns ) {
            sb.append('+');
            if( addOn.addOns.isEmpty() ) {
                sb.append(addOn.toCompositeString());
            } else {
                sb.append('(').append(addOn.toCompositeString()).append(')');
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ShapeName[" + toCompositeString() + "]";
    }
}
