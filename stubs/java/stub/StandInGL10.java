/*
 * Stand-in for a device's OpenGL ES 1.0 (stubs/): under Robolectric no GL thread runs, so a run or
 * a test hands this GL10 to the game's renderer itself. It draws nothing; glGenTextures hands out
 * new texture names, every other call does nothing and returns 0.
 */
package stub;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL10 {
    private StandInGL10() {
    }

    public static GL10 create() {
        final int[] lastName = {0};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            names[(Integer) args[2] + i] = ++lastName[0];
                        }
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                });
    }
}
