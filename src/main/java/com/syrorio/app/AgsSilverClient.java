package com.syrorio.app;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * A launcher that names the real main class only as a string, so this class does not link against
 * it directly.
 */
public class AgsSilverClient {

    private static final String JRUNNER_CLASS = "com.syrorio.app.AgsSilverClientMain";

    public static void main(String args[]) {
        // Give meaningful error to old VMs.
        //
        String version = System.getProperty("java.version");
        // For example "1.1.8" is rejected, while "1.10" passes because it matches neither "1.1"
        // nor the prefix "1.1.".
        if (version.equals("1.0") || version.startsWith("1.0.") || version.equals("1.1") || version.startsWith("1.1.")) {
            throw new RuntimeException("This version of application server requires the Java 2 Platform. Please upgrade to the latest version of SilverJRunner or Java.");
        }

        try {
            // Load the main class through our own class loader when
            // there is one, otherwise through Class.forName.
            //
            Class ourClass = agsSilverClientClass == null? (agsSilverClientClass = classForName("com.syrorio.app.AgsSilverClient")) : agsSilverClientClass;
            ClassLoader ourClassLoader = ourClass.getClassLoader();

            Class c;
            // A null loader means the bootstrap loader, and loadClass cannot be called on null.
            if (ourClassLoader == null) {
                c = Class.forName(JRUNNER_CLASS);
            } else {
                c = ourClassLoader.loadClass(JRUNNER_CLASS);
            }

            // The class of a zero-length String array is String[], which is needed to look up
            // main(String[]).
            Object stringArgType = Array.newInstance(stringClass == null? (stringClass = classForName("java.lang.String")) : stringClass, 0);

            Class[] mainArgClasses = new Class[1];
            mainArgClasses[0] = stringArgType.getClass();

            Method m = c.getMethod("main", mainArgClasses);

            Object[] mainArgList = new Object[1];
            // Wrapping args in an Object[] makes invoke pass it as the single argument instead of
            // spreading it as the argument list.
            mainArgList[0] = args;

            m.invoke(null,
                mainArgList);
        } catch (Exception ex) {
            // Failures, including exceptions thrown inside main, are only printed.
            ex.printStackTrace();
        }
        return;

    }
static Class agsSilverClientClass;
static Class stringClass;

    /**
     * Loads the named class.
     *
     * @param name the name of the class to forName
     * @return the Class instance of the class.
     * @exception NoClassDefFoundError if the class cannot be found.
     */
    static Class classForName(String name) {
	try {
	        return Class.forName(name);
	} catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}

    }

}
