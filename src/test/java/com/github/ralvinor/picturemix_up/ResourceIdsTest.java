/*
 * Under Robolectric, checks that each field of every nested R class whose name resolves in the app
 * package gives the same id at runtime, and that more than 100 resources matched, so the test
 * cannot pass by finding none.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void everyPackagedResourceHasTheIdThatRJavaGivesIt() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.github.ralvinor.picturemix_up");
                // A zero id means the name did not resolve in this package, so that field is
                // skipped rather than failed.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    packaged++;
                }
            }
        }
        assertTrue(packaged > 100);
    }
}
