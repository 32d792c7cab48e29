// Stand-in for AIR's Java extension API (com.adobe.fre), which only the AIR runtime brings.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ActionScript value: a String, int, Number or Boolean, or an object of a named class with
 * named properties. Asking for another kind than it holds throws FRETypeMismatchException.
 */
public class FREObject {
    private final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new LinkedHashMap<>();

    private FREObject(Object value, String className) {
        this.value = value;
        this.className = className;
    }

    /**
     * None of these factories checks the calling thread, so FREWrongThreadException is never
     * thrown in this stub, unlike AIR, which throws it when called off the extension's calling
     * thread.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    /** An object of the ActionScript class className; its properties are set afterwards. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        // constructorArgs is ignored and no ActionScript constructor runs in this stub, unlike
        // AIR, which calls the class's constructor with these arguments.
        return new FREObject(null, className);
    }

    public FREObject getProperty(String name)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        if (!properties.containsKey(name)) {
            throw new FRENoSuchNameException(name);
        }
        return properties.get(name);
    }

    public void setProperty(String name, FREObject propertyValue)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException {
        if (className == null) {
            throw new FRETypeMismatchException("not an object: " + value);
        }
        properties.put(name, propertyValue);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Integer.class);
    }

    /** A Number takes an int value too. */
    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return value instanceof Integer ? (Integer) value : as(Double.class);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class);
    }

    private <T> T as(Class<T> kind) throws FRETypeMismatchException {
        if (!kind.isInstance(value)) {
            throw new FRETypeMismatchException("not a " + kind.getSimpleName() + ": " + this);
        }
        return kind.cast(value);
    }

    @Override
    public String toString() {
        return className == null ? String.valueOf(value) : className + " " + properties;
    }
}
