// Stand-in for the app's native library, with native_engine.c beside it: loads that library and
// reads back the calls it recorded.
package engine;

public class NativeEngine {

  /**
   * Loads the library at the path in the system property native.engine. Loading it again is a
   * no-op.
   */
  public static void load() {
    System.load(System.getProperty("native.engine"));
  }

  /**
   * The calls recorded since the last take, one a line, each its name and arguments.
   */
  public static native String takeRecord();
}
