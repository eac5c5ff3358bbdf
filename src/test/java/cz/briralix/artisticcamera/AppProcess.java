/*
 * Imitates a process restart in tests by replacing each listed singleton's static instance with a
 * fresh object from its no-argument constructor, which is reached by reflection even when private.
 * Tests call restart in setUp and again in the middle of a test to check what survives.
 */
package cz.briralix.artisticcamera;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The app keeps its state in singletons, which live as long as Robolectric's sandbox does, across
 * tests. A new process starts them afresh; what the app stored in SQLite stays.
 */
public final class AppProcess {

    /**
     * Each row pairs a class name with its static instance field. The field is set with a null
     * target, so it must be static.
     */
    private static final String[][] SINGLETONS = {
            {"cz.briralix.artisticcamera.settings.Settings", "ourInstance"},
            {"cz.briralix.artisticcamera.data.DataContainer", "ourInstance"},
            {"cz.briralix.artisticcamera.image.Image", "ourInstance"},
            {"cz.briralix.artisticcamera.persistance.ArtCamDatabase", "mInstance"},
            {"cz.briralix.artisticcamera.version.Version", "mInstance"},
            {"cz.briralix.artisticcamera.FilterProcessImage", "mInstance"},
            {"cz.briralix.artisticcamera.FilterProcessVideo", "mInstance"},
    };

    private AppProcess() {
    }

    /**
     * Replaces the instances in table order, and each constructor runs again with its side
     * effects. A missing class, constructor or field throws and fails the calling test.
     */
    public static void restart() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Class<?> type = Class.forName(singleton[0]);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field field = type.getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
    }
}
